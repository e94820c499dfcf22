package com.belbetra.mapmgr;

import com.belbetra.kclan.download.CnvDownFileInfo;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.tools.base.CldOlsHttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the native map-data manager: the district catalogue comes from the replacement server ("mapmgr",
 * fetched on the first query), download tasks and their files' progress are kept in memory. Each district has two
 * files; the caller downloads the file getCurDownFile hands out and reports it through updateDLFileInfo.
 */
public class CnvMapMgr {
    private static CnvMapMgr instance;

    private CnvMapMgrListener listener;
    private final List<District> districts = new ArrayList<District>();
    private final List<Task> tasks = new ArrayList<Task>();

    private static class District {
        String no;
        String name;
        String parent;
        int adcode;
        String[] urls;
        long[] sizes;
        int status = 1;
    }

    private static class Task {
        District district;
        int status;
        long[] downSizes;
        boolean[] done;
    }

    public static synchronized CnvMapMgr getInstance() {
        if (instance == null) {
            instance = new CnvMapMgr();
        }
        return instance;
    }

    public void setMapMgrListener(CnvMapMgrListener listener) {
        this.listener = listener;
    }

    private void load() {
        if (!districts.isEmpty()) {
            return;
        }
        try {
            JSONArray list = new JSONObject(CldOlsHttp.post("mapmgr", new HashMap<String, String>()))
                    .getJSONArray("districts");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                District d = new District();
                d.no = o.getString("no");
                d.name = o.getString("name");
                d.parent = o.getString("parent");
                d.adcode = o.getInt("adcode");
                JSONArray files = o.getJSONArray("files");
                d.urls = new String[files.length()];
                d.sizes = new long[files.length()];
                for (int j = 0; j < files.length(); j++) {
                    d.urls[j] = files.getJSONObject(j).getString("url");
                    d.sizes[j] = files.getJSONObject(j).getLong("size");
                }
                districts.add(d);
            }
        } catch (IOException e) {
            districts.clear();
        } catch (JSONException e) {
            districts.clear();
        }
    }

    private District find(String no) {
        load();
        for (District d : districts) {
            if (d.no.equals(no)) {
                return d;
            }
        }
        return null;
    }

    private List<District> children(String parent) {
        load();
        List<District> list = new ArrayList<District>();
        for (District d : districts) {
            if (d.parent.equals(parent == null ? "" : parent)) {
                list.add(d);
            }
        }
        return list;
    }

    private Task findTask(String no) {
        for (Task t : tasks) {
            if (t.district.no.equals(no)) {
                return t;
            }
        }
        return null;
    }

    private Task taskWithStatus(int status) {
        for (Task t : tasks) {
            if (t.status == status) {
                return t;
            }
        }
        return null;
    }

    private void setTaskStatus(Task t, int status) {
        t.status = status;
        if (listener != null) {
            listener.OnMapDLTaskStatusChanged(t.district.no, status);
        }
    }

    private static void fill(District d, CnvMapInfo out) {
        out.DistNo = d.no;
        out.DistName = d.name;
        out.DistSize = d.sizes.length > 0 ? d.sizes[0] : 0;
        out.NPakSize = d.sizes.length > 1 ? d.sizes[1] : 0;
        out.Status = d.status;
    }

    private static void fill(Task t, CnvMapDLTaskInfo out) {
        out.DistNo = t.district.no;
        out.Size = 0;
        out.DownSize = 0;
        for (int i = 0; i < t.downSizes.length; i++) {
            out.Size += t.district.sizes[i];
            out.DownSize += t.downSizes[i];
        }
        out.Status = t.status;
    }

    /** The idx-th child of parent (null: the root). */
    public synchronized int getChildMapByIdx(String parent, int idx, CnvMapInfo out) {
        List<District> list = children(parent);
        if (idx < 0 || idx >= list.size()) {
            return -1;
        }
        fill(list.get(idx), out);
        return 0;
    }

    public synchronized int getChildMapNum(String distNo) {
        return children(distNo).size();
    }

    public synchronized int getMapInfo(String distNo, CnvMapInfo out) {
        District d = find(distNo);
        if (d == null) {
            return -1;
        }
        fill(d, out);
        return 0;
    }

    /**
     * The number of the catalogued district with this adcode, else of its city (adcode/100*100), else of its
     * province (adcode/10000*10000); null when none.
     */
    public synchronized String getDistNoByAdcode(int adcode) {
        load();
        for (int code : new int[] {adcode, adcode / 100 * 100, adcode / 10000 * 10000}) {
            for (District d : districts) {
                if (code != 0 && d.adcode == code) {
                    return d.no;
                }
            }
        }
        return null;
    }

    public synchronized int getMapDLTaskByNo(String distNo, CnvMapDLTaskInfo out) {
        Task t = findTask(distNo);
        if (t == null) {
            return -1;
        }
        fill(t, out);
        return 0;
    }

    public synchronized int getMapDLTaskCount() {
        return tasks.size();
    }

    public synchronized int getMapDLTaskByIdx(int idx, CnvMapDLTaskInfo out) {
        if (idx < 0 || idx >= tasks.size()) {
            return -1;
        }
        fill(tasks.get(idx), out);
        return 0;
    }

    /** A new task downloads at once, or waits while another one downloads. */
    public synchronized int createMapDLTask(String distNo) {
        District d = find(distNo);
        if (d == null || findTask(distNo) != null) {
            return -1;
        }
        Task t = new Task();
        t.district = d;
        t.downSizes = new long[d.sizes.length];
        t.done = new boolean[d.sizes.length];
        tasks.add(t);
        setTaskStatus(t, taskWithStatus(1) == null ? 1 : 2);
        return 0;
    }

    /** Resumes a waiting or paused task. The flag is not used by the stand-in. */
    public synchronized int startMapDLTask(String distNo, boolean flag) {
        Task t = findTask(distNo);
        if (t == null || t.status == 16) {
            return -1;
        }
        if (t.status != 1) {
            Task current = taskWithStatus(1);
            setTaskStatus(t, current == null ? 1 : 2);
        }
        return 0;
    }

    public synchronized int stopMapDLTask(String distNo, boolean flag) {
        Task t = findTask(distNo);
        if (t == null || t.status == 16) {
            return -1;
        }
        setTaskStatus(t, 8);
        return 0;
    }

    /** Drops the task; the district counts as not downloaded again. */
    public synchronized int deleteMapDLTask(String distNo, boolean flag) {
        Task t = findTask(distNo);
        if (t == null) {
            return -1;
        }
        tasks.remove(t);
        t.district.status = 1;
        return 0;
    }

    /**
     * The next file to download: the first unfinished file of the downloading task (a waiting task starts when
     * none downloads). Its index goes to outIdx[0], its full URL to out.URL.
     *
     * @return the task's district number, or null when there is nothing to download
     */
    public synchronized String getCurDownFile(int[] outIdx, CnvDownFileInfo out) {
        Task t = taskWithStatus(1);
        if (t == null) {
            t = taskWithStatus(2);
            if (t == null) {
                return null;
            }
            setTaskStatus(t, 1);
        }
        for (int i = 0; i < t.done.length; i++) {
            if (!t.done[i]) {
                outIdx[0] = i;
                out.URL = CldDalKConfig.getSvrDomain() + t.district.urls[i];
                return t.district.no;
            }
        }
        return null;
    }

    /**
     * Progress of a task's file: status 1 downloading, 2 finished. The task completes (16) when all its files have.
     */
    public synchronized int updateDLFileInfo(String distNo, int fileIdx, long fileSize, long downSize, int reserved1,
            int status, int reserved2) {
        Task t = findTask(distNo);
        if (t == null || fileIdx < 0 || fileIdx >= t.done.length) {
            return -1;
        }
        if (t.done[fileIdx]) {
            return 0;
        }
        t.downSizes[fileIdx] = Math.min(downSize, t.district.sizes[fileIdx]);
        if (status == 2) {
            t.done[fileIdx] = true;
            t.downSizes[fileIdx] = t.district.sizes[fileIdx];
            boolean all = true;
            for (boolean done : t.done) {
                all &= done;
            }
            if (all) {
                setTaskStatus(t, 16);
            }
        }
        return 0;
    }

    public synchronized int updateMapStatusByNo(String distNo, int status) {
        District d = find(distNo);
        if (d == null) {
            return -1;
        }
        d.status = status;
        return 0;
    }

    public synchronized int updateMapDLTaskByNo(String distNo, int status) {
        Task t = findTask(distNo);
        if (t == null) {
            return -1;
        }
        setTaskStatus(t, status);
        return 0;
    }
}
