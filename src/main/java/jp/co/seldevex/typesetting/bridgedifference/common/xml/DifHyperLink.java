package jp.co.seldevex.typesetting.bridgedifference.common.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is for dif hyper link.
 */
public class DifHyperLink extends DifBaseLink {
    
    /** holds path group */
    private List<DifPath> _paths = new ArrayList<DifPath>();
    /** holds target */
    private String _target = "";
    
    /**
     * Returns the held list itself, so a caller's edits change this link. setPaths stores the
     * given list without copying it.
     */
    public List<DifPath> getPaths() {
		return _paths;
	}

	public String getTarget() {
		return _target;
	}
	public void setPaths(List<DifPath> paths) {
		this._paths = paths;
	}
	public void setTarget(String _target) {
		this._target = _target;
	}

}
