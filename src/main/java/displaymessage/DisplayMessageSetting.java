package displaymessage;

import java.io.File;

import display.MessageDisplayState;
import unnamed.BridgeFileUtils;

/**
 * Per-book setting of the content message: {@code <contentPath>/displayMessage.xml}, whose
 * displayMessage element holds 1 (show) or 2 (don't show again).
 */
public final class DisplayMessageSetting {
	/** Path of the setting file. */
	public Object settingPath;
	/** Current state; shown until the file says otherwise. */
	public Object state = MessageDisplayState.VIEW;

	public DisplayMessageSetting(String contentPath) {
		settingPath = new File(contentPath, "displayMessage.xml").getPath();
	}

	/** Writes the state to the setting file. */
	public boolean save(MessageDisplayState newState) {
		state = newState;
		String value = newState == MessageDisplayState.VIEW ? "1" : "2";
		return BridgeFileUtils.writeTextFile((String) settingPath,
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><setting><displayMessage>" + value
						+ "</displayMessage></setting>");
	}
}
