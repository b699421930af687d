package unnamed;

/** The screen that owns the menu bars and panels over a sheet (the MCBook screen's bridge); the sheet calls it through that bridge. */
public interface PanelController {
}
