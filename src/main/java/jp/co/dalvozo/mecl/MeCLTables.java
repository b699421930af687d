package jp.co.dalvozo.mecl;

/**
 * The six setting tables (viewer, form, composition, paragraph style, character style, font) a
 * document is opened with when it has no bookform of its own.
 */
public class MeCLTables {
	private final String viewerSetting;
	private final String formSetting;
	private final String compSetting;
	private final String paragStyle;
	private final String charStyle;
	private final String font;

	public MeCLTables(String viewerSetting, String formSetting, String compSetting, String paragStyle,
			String charStyle, String font) {
		this.viewerSetting = viewerSetting;
		this.formSetting = formSetting;
		this.compSetting = compSetting;
		this.paragStyle = paragStyle;
		this.charStyle = charStyle;
		this.font = font;
	}

	public String getViewerSetting() { return viewerSetting; }
	public String getFormSetting() { return formSetting; }
	public String getCompSetting() { return compSetting; }
	public String getParagStyle() { return paragStyle; }
	public String getCharStyle() { return charStyle; }
	public String getFont() { return font; }
}
