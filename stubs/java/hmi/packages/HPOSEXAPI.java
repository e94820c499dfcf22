package hmi.packages;

/** Stand-in for the native engine's memory functions. */
public class HPOSEXAPI {
    public HPDefine.HPPointer malloc(int size) {
        HPDefine.HPPointer p = new HPDefine.HPPointer();
        p.data = new byte[size];
        return p;
    }

    public void free(HPDefine.HPPointer p) {
        if (p != null) {
            p.data = null;
        }
    }
}
