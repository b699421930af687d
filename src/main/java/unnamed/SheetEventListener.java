package unnamed;

/** The screen that receives a sheet's events (the MCBook screen's adapter); SheetView calls it through that adapter. */
public interface SheetEventListener {
}
