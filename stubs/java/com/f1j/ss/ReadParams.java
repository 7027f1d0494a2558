// Stand-in for Formula One for Java's com.f1j.ss.ReadParams (not served by any registry):
// only the constructor that ztek.common.ReadExcel calls. The reader is Apache POI (see BookModelImpl).
package com.f1j.ss;

public class ReadParams {
    /** @param flags Formula One's file-type flags; POI tells the type from the file itself. */
    public ReadParams(int flags) {
    }
}
