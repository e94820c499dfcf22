package hmi.packages;

/** Stand-in for the native engine's K-code interface. */
public class HPKintrAPI {
    public enum HPKINTRROUTESRCHTYPE {
        enumRouteSrchType_Normal, enumRouteSrchType_ToGuest
    }

    private static HPKINTRROUTESRCHTYPE routeSrchType = HPKINTRROUTESRCHTYPE.enumRouteSrchType_Normal;

    public static int setRouteSrchType(HPKINTRROUTESRCHTYPE type) {
        routeSrchType = type;
        return 0;
    }
}
