/*
 * Mutable holder of page-view state: page and spread positions, first-page and start flags,
 * language and guide values and a return value. toString prints them in a fixed order.
 */
package unnamed;

public final class PageViewState {
    public int dependGuide;
    public boolean dependFirstPage;
    public int lang;
    public int mediaPage;
    public int prevSpreadPosition;
    public int returnValue;
    public int spreadPosition;
    public boolean startProc;
    public boolean firstPage;
    public long internal;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("{ internal=");
        sb.append(this.internal);
        sb.append(", firstPage=");
        sb.append(this.firstPage);
        sb.append(", mediaPage=");
        sb.append(this.mediaPage);
        sb.append(", spreadPosition=");
        sb.append(this.spreadPosition);
        sb.append(", prevSpreadPosition=");
        sb.append(this.prevSpreadPosition);
        sb.append(", startProc=");
        sb.append(this.startProc);
        sb.append(", dependFirstPage=");
        sb.append(this.dependFirstPage);
        // spreadNoneToOdd has no field here and is always printed as the literal false.
        sb.append(", spreadNoneToOdd=false, lang=");
        sb.append(this.lang);
        sb.append(", dependGuide=");
        sb.append(this.dependGuide);
        sb.append(", returnValue=");
        // returnValue is appended last, with the closing brace passed as the suffix.
        return Preconditions2.appendIntWithSuffix(sb, " }", this.returnValue);
    }
}
