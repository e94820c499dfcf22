package hmi.packages;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the native engine's history of positions (kept in memory). */
public class HPHistoryPositionAPI {
    public static class HPHistoryPositionItem {
        public int eType;
        public int eSourceType;
        public String uiName;
        private final HPDefine.HPWPoint point = new HPDefine.HPWPoint();

        public void setPoint(HPDefine.HPWPoint p) {
            point.x = p.x;
            point.y = p.y;
        }
    }

    private boolean adding = true;
    private final List<HPHistoryPositionItem> items = new ArrayList<HPHistoryPositionItem>();

    public void switchAdding(boolean on) {
        adding = on;
    }

    public synchronized int addItem(HPHistoryPositionItem item) {
        if (adding) {
            items.add(item);
        }
        return 0;
    }
}
