/*
 * Gathers the device's installed package list and the emulator game images stored under the pujia
 * folder on external storage, posts both to the game-info endpoint, and reconciles the local
 * GameDownload database with the reply. run loads the stored emulator entries into three
 * per-platform maps marked -1, lets chuli mark or add the entries whose files still exist, and
 * sends the package names plus each platform's game codes. The response listener then works on a
 * background task: it updates app entries by comparing installed and server versions, copies names
 * and images onto the emulator entries, and deletes every entry still marked -1. The error
 * listener saves the three emulator maps without server data. A static flag stops a new run from
 * starting until one of the two listeners has finished.
 */
package com.midatec.app.tool.download;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.midatec.app.App;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.data.GameDownloadDataHelper;
import com.midatec.app.mobel.Game3;
import com.midatec.app.mobel.GameDetail;
import com.midatec.app.mobel.GameDownload;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.util.CLog;
import com.midatec.app.util.StringUtils;
import com.midatec.app.util.TaskUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Runnable, so the scan can be posted to a thread. The three maps are filled in run and read later
 * by the listeners that run creates, so those listeners rely on run having already executed on
 * this instance.
 */
public class SearchHomeGame implements Runnable {
    /**
     * Static, so it is shared by every instance. It is set when a scan starts and cleared only by
     * the error listener or at the end of the response task. While it is true, run returns at
     * once.
     */
    static boolean yunxing = false;
    /**
     * Platform labels. run matches the same strings, written as literals, against each stored
     * entry's version name.
     */
    public static String GBA = "GBA";
    public static String NDS = "NDS";
    public static String PSP = "PSP";
    MainActivity activity;
    /**
     * Reused as scratch: run points it at a fresh list before each chuli call, so each serialized
     * platform list holds only that platform's codes.
     */
    ArrayList<String> codeList;
    GameDownloadDataHelper mDataHelper;
    /**
     * Each map is keyed by game code (the stored pack) and holds one platform's entries. A finish
     * value of -1 means no matching file was found, and that entry is deleted when results are
     * saved.
     */
    public HashMap<String, GameDownload> hashgbaMap;
    public HashMap<String, GameDownload> hashndsMap;
    public HashMap<String, GameDownload> hashpspMap;

    /**
     * If a caller has set it, whichever listener ends the scan dismisses and clears it.
     */
    public ProgressDialog mydialog;

    public SearchHomeGame(MainActivity activity) {
        this.activity = activity;
        this.mDataHelper = new GameDownloadDataHelper(App.getContext());
    }

    @Override
    public void run() {
        // When the flag is already set, run does nothing, so the dialog and request of the scan in
        // progress are left alone.
        if (!yunxing) {
            yunxing = true;
            // Flag 0 asks only for basic package info, which still includes the package name and
            // version name used below.
            List<PackageInfo> packages = App.getContext().getPackageManager()
                    .getInstalledPackages(0);
            Gson gson = new Gson();
            ArrayList<String> bao = new ArrayList<String>();
            Map<String, String> packMap = new HashMap<>();
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                String packageName = packageInfo.packageName;
                // packMap keeps each installed version so the response listener can compare it
                // with the server's version. bao holds only the names that are sent.
                packMap.put(packageInfo.packageName, packageInfo.versionName);
                bao.add(packageName);

            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("game_list", gson.toJson(bao));
            hashgbaMap = new HashMap<String, GameDownload>();
            hashndsMap = new HashMap<String, GameDownload>();
            hashpspMap = new HashMap<String, GameDownload>();
            // Every stored entry from queryAll(6) starts at -1. Only entries whose file chuli
            // finds again are raised to 6, and those left at -1 are removed when the reply or the
            // error is handled. Entries whose version name matches none of the three labels are
            // skipped.
            for (GameDownload tmp : mDataHelper.queryAll(6)) {
                tmp.setFinish(-1);
                if ((tmp.getVersionName().equals("GBA"))) {
                    hashgbaMap.put(tmp.getPack(), tmp);
                } else if ((tmp.getVersionName().equals("PSP"))) {
                    hashpspMap.put(tmp.getPack(), tmp);
                } else if ((tmp.getVersionName().equals("NDS"))) {
                    hashndsMap.put(tmp.getPack(), tmp);
                }

            }
            codeList = new ArrayList<>();

            // Each call scans one platform's folder and updates its map. It also fills
            // codeList with the codes found, which are then serialized as that platform's
            // list.
            chuli("GBA", hashgbaMap, codeList);
            map.put("gba_list", gson.toJson(codeList));

            codeList = new ArrayList<>();

            chuli("NDS", hashndsMap, codeList);
            map.put("nds_list", gson.toJson(codeList));

            codeList = new ArrayList<>();

            chuli("PSP", hashpspMap, codeList);
            map.put("psp_list", gson.toJson(codeList));

            // The POST sends game_list, gba_list, nds_list and psp_list as form parameters.
            // packMap is captured for the version comparison in the success listener.
            activity.executeRequest(new GsonRequest<GameDetail.GameDetailAllRequestData>(
                    Request.Method.POST, DataConest.URLGAMEALLJSON, GameDetail.GameDetailAllRequestData.class,
                    null, map, allGameresponseListener(packMap), errorListener()
            ));

        }
    }

    /**
     * Lists only the direct files of the folder, not subfolders, whose lowercased path ends with
     * the suffix. The suffix itself is not lowercased, so callers pass it in lower case. A missing
     * or unreadable folder, where listFiles returns null, gives an empty vector. The suffix .psp
     * is looked up as .iso instead.
     */
    public static Vector<String> getFileName(String fileAbsolutePath, String succ) {
        Vector<String> vecFile = new Vector<String>();
        File file = new File(fileAbsolutePath);
        File[] subFile = file.listFiles();
        if (subFile == null)
            return vecFile;
        if (succ.equalsIgnoreCase(".psp"))
            succ = ".iso";

        for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
            // 判断是否为文件夹
            if (!subFile[iFileLength].isDirectory()) {
                String filename = subFile[iFileLength].getAbsolutePath();
                // 判断是否为指定类型的文件
                if (filename.trim().toLowerCase().endsWith(succ))
                    vecFile.add(filename);
            }
        }
        return vecFile;
    }

    /**
     * Scans SDPATH/pujia/<VERSION> for files ending in .<version> and gets a game code for each
     * one. Files named with the pujia_<version> prefix take the code from the name, others from
     * the image header, and the bare file name is used when no code is found. A code already in
     * hashMap marks that stored entry as present (finish 6, path updated), while an unknown code
     * adds a new entry. Either way, the code is appended to arr.
     */
    private void chuli(String version, HashMap<String, GameDownload> hashMap,
                       List<String> arr) {
        Vector<String> suoyou = getFileName(DataConest.SDPATH + "/pujia/"
                + version.toUpperCase(), "." + version.toLowerCase());
        for (String fileAllName : suoyou) {
            String code = null;
            String fileName = fileAllName.substring(fileAllName
                    .lastIndexOf("/") + 1);
            if (fileName.indexOf("pujia_" + version.toLowerCase()) == 0) {
                // Takes the characters from index 10 up to the last dot. For pujia_gba_1234.gba
                // this skips pujia_gba plus one separator character and gives 1234.
                code = fileName.substring(10, fileName.lastIndexOf("."));
            } else if (version.equalsIgnoreCase("GBA"))
                code = readFromGba(fileAllName);
            else if (version.equalsIgnoreCase("NDS"))
                code = readFromNds(fileAllName);
            else if (version.equalsIgnoreCase("PSP"))
                code = readFromPsp(fileAllName);
            CLog.i(fileAllName + " " + code);
            // The fallback keeps every file in the list even when its header gives no code. The
            // full file name, extension included, then becomes the key.
            if (StringUtils.isEmpty(code)) {
                code = fileName;
            }
            if (StringUtils.isNotEmpty(code)) {
                if (hashMap.containsKey(code)) {
                    GameDownload gameDownload = hashMap.get(code);
                    gameDownload.setFinish(6);
                    gameDownload.setApk_path(fileAllName);
                    arr.add(code);
                } else {
                    // New entries come from the file alone. The server's reply later supplies
                    // their name, image and id through change.
                    hashMap.put(code, GameDownload.fromRom(fileAllName, fileName, code, version.toUpperCase()));
                    arr.add(code);
                }
            }
        }

    }


    /**
     * Decodes four bytes as a little-endian int: bytes 00 08 00 00 give 0x800 = 2048. A top byte
     * of 0x80 or more gives a negative result.
     */
    private int read4(byte[] src, int offset) {
        return (src[offset] & 0xFF)
                | ((src[offset + 1] & 0xFF) << 8)
                | ((src[offset + 2] & 0xFF) << 16)
                | ((src[offset + 3] & 0xFF) << 24);
    }

    /**
     * Walks the image's disc file system by absolute offsets to find PSP_GAME/PARAM.SFO, then
     * returns its DISC_ID value, or null if any step throws or a listing lacks the entry.
     * Positions are counted in 0x800-byte sectors, so a sector number n is read at n * 0x800.
     */
    private String readFromPsp(String fileAllName) {
        String ans = null;
        try {
            RandomAccessFile randomFile = new RandomAccessFile(fileAllName, "r");
            try {
                int kai = 0x8000;
                byte[] bytes = new byte[512];
                // Starting at 0x8000, steps one sector at a time until it finds a descriptor whose
                // first byte is 1. The loop ends only on that byte or on an exception.
                while (true) {
                    randomFile.seek(kai);
                    randomFile.read(bytes, 0, 4);
                    if (bytes[0] == 1) break;
                    kai += 0x800;
                }
                // Reads, as four little-endian bytes, the start sector of the directory listing
                // searched next, then its length in bytes. For example, a value of 22 moves kai to
                // 22 * 0x800 = 45056.
                randomFile.seek(kai + 156 + 2);
                randomFile.read(bytes, 0, 12);
                int first = read4(bytes, 0);
                kai = first * 0x800;
                int end = kai + read4(bytes, 8);
                while (kai < end) {
                    randomFile.seek(kai);
                    randomFile.read(bytes, 0, 42);
                    // Byte 0 of each record is its unsigned length and is used to step to the next
                    // record; 0 is padding up to the next sector, where the records go on.
                    // Bit 2 of byte 25 flags a directory, byte 32 is the name length, and the name
                    // starts at byte 33.
                    int size = bytes[0] & 0xFF;
                    if (size == 0) size = 0x800 - kai % 0x800;
                    if (((bytes[25] & 2) == 2) && (bytes[32] == 8)) {
                        byte[] k = new byte[8];
                        int i;
                        for (i = 33; i < 41; i++) {
                            k[i - 33] = bytes[i];
                        }
                        if (new String(k, "UTF-8").equals("PSP_GAME")) {
                            // Bytes 2 to 5 give the directory's start sector, so the search moves
                            // into PSP_GAME and looks for a non-directory entry with a 9-character
                            // name.
                            kai = read4(bytes, 2) * 0x800;
                            end = kai + read4(bytes, 10);
                            while (kai < end) {
                                randomFile.seek(kai);
                                randomFile.read(bytes, 0, 50);
                                size = bytes[0] & 0xFF;
                                if (size == 0) size = 0x800 - kai % 0x800;

                                if (!((bytes[25] & 2) == 2) && (bytes[32] == 9)) {
                                    k = new byte[9];
                                    for (i = 33; i < 42; i++) {
                                        k[i - 33] = bytes[i];
                                    }
                                    if (new String(k, "UTF-8").equals("PARAM.SFO")) {
                                        kai = read4(bytes, 2) * 0x800;
                                        randomFile.seek(kai);
                                        randomFile.read(bytes, 0, 20);
                                        // Reads the header of PARAM.SFO. The ints at 8 and 12 are
                                        // used as the start of the key names and the start of the
                                        // values, both relative to the start of the file.
                                        int offset = read4(bytes, 8);
                                        int limit = read4(bytes, 12);
                                        System.out.println(offset + " " + limit);
                                        randomFile.seek(kai + offset);
                                        randomFile.read(bytes, 0, limit - offset + 1);
                                        int pos = 0;
                                        int tmp = 0;
                                        int j = 0;
                                        // Counts NUL-terminated key names until it reaches
                                        // DISC_ID, so j ends as that key's index, e.g. 2 if two
                                        // keys come before it.
                                        for (; pos < limit - offset; pos++) {
                                            if (bytes[pos] == 0) {
                                                if (new String(bytes, tmp, pos - tmp).equals("DISC_ID")) {
                                                    break;
                                                } else {
                                                    tmp = pos + 1;
                                                    j++;
                                                }
                                            }
                                        }
                                        // Index entries are 16 bytes each and follow a 20-byte
                                        // header, so for j = 2 the entry is read at byte 52. Its
                                        // ints at 4 and 12 are the value's length and its offset
                                        // within the value area.
                                        j = j * 16 + 20;
                                        randomFile.seek(kai + j);
                                        randomFile.read(bytes, 0, 20);
                                        offset = read4(bytes, 4);
                                        pos = read4(bytes, 12);
                                        randomFile.seek(kai + limit + pos);
                                        randomFile.read(bytes, 0, offset);
                                        // trim drops the NUL padding and spaces around the value.
                                        ans = new String(bytes, 0, offset).trim();
                                        return ans;
                                    }
                                }
                                kai += size;
                            }
                        }
                    }
                    kai += size;

                }
            } catch (Exception e) {
                // Any exception, such as reading past the end of the file, ends the search and
                // leaves ans null.
                randomFile.close();
            }
        } catch (Exception e) {
        }
        return ans;
    }

    /**
     * Takes bytes 12 to 15 of the file's first 20 bytes as a four-character code. A single read
     * call may fill fewer bytes, and unfilled bytes stay zero. Any I/O error returns null.
     */
    private String readFromNds(String fileAllName) {
        String s = null;
        try {
            InputStream in = new FileInputStream(new File(fileAllName));
            byte[] b = new byte[20];
            in.read(b);
            byte code[] = {b[12], b[13], b[14], b[15]};
            in.close();
            s = new String(code, "UTF-8");
        } catch (Exception e) {

        }
        return s;
    }

    /**
     * When the request fails, this clears the run flag so a later run can start, shows the error
     * and dismisses the dialog. It still saves the scan: in each platform map, entries left at -1
     * are deleted and the rest are written with replaceJson, with no server names or images.
     */
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                CLog.e("baseactivity " + error.toString());
                yunxing = false;
                activity.toastText(error.toString());
                if (mydialog != null) {
                    mydialog.dismiss();
                    mydialog = null;
                }
                Iterator<String> itString;
                itString = hashpspMap.keySet().iterator();
                while (itString.hasNext()) {
                    String pack = itString.next();
                    GameDownload gameDownload = hashpspMap.get(pack);
                    if (gameDownload.getFinish() == -1) {
                        mDataHelper.delete(pack);
                    } else {
                        mDataHelper.replaceJson(gameDownload);
                    }
                }
                itString = hashndsMap.keySet().iterator();
                while (itString.hasNext()) {
                    String pack = itString.next();
                    GameDownload gameDownload = hashndsMap.get(pack);
                    if (gameDownload.getFinish() == -1) {
                        mDataHelper.delete(pack);
                    } else {
                        mDataHelper.replaceJson(gameDownload);
                    }
                }
                itString = hashgbaMap.keySet().iterator();
                while (itString.hasNext()) {
                    String pack = itString.next();
                    GameDownload gameDownload = hashgbaMap.get(pack);
                    if (gameDownload.getFinish() == -1) {
                        mDataHelper.delete(pack);
                    } else {
                        mDataHelper.replaceJson(gameDownload);
                    }
                }


            }
        };
    }

    /**
     * Volley calls onResponse on the main thread, so the database work is moved to an AsyncTask,
     * and only onPostExecute touches the dialog.
     */
    private Response.Listener<GameDetail.GameDetailAllRequestData> allGameresponseListener(final Map<String, String> packMap) {
        return new Response.Listener<GameDetail.GameDetailAllRequestData>() {
            @Override
            public void onResponse(final GameDetail.GameDetailAllRequestData response) {

                TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        // On an unsuccessful reply nothing is written, but the flag is still
                        // cleared below.
                        if (response.success) {
                            HashMap<String, GameDownload> hashMap = new HashMap<>();
                            // App entries from queryAll(INSTALLED) and queryAll(UPDATE) all start
                            // at -1. An entry is kept only if its pack appears in response.result,
                            // and the rest are deleted after the loop.
                            for (GameDownload tmp : mDataHelper.queryAll(GameDownloadDataHelper.INSTALLED)) {
                                tmp.setFinish(-1);
                                hashMap.put(tmp.getPack(), tmp);
                            }
                            for (GameDownload tmp : mDataHelper.queryAll(GameDownloadDataHelper.UPDATE)) {
                                tmp.setFinish(-1);
                                hashMap.put(tmp.getPack(), tmp);
                            }
                            for (int i = 0; i < response.result.size(); i++) {
                                GameDetail.AllGame allGame = response.result.get(i);
                                // Packages whose name contains com.yipiao or com.midatec are
                                // skipped, so their stored entries stay at -1 and are deleted.
                                if ((allGame.pack.indexOf("com.yipiao") == -1 && allGame.pack.indexOf("com.midatec") == -1)) {
                                    String version = allGame.versionName;
                                    // A non-empty server version that compareVersion ranks above
                                    // the installed one from packMap sets UPDATE; otherwise an
                                    // existing entry gets INSTALLED. A pack not yet stored is added
                                    // with UPDATE in both branches.
                                    if (StringUtils.isNotEmpty(version) && StringUtils.compareVersion(packMap.get(allGame.pack), version) < 0) {
                                        if (hashMap.containsKey(allGame.pack)) {
                                            hashMap.get(allGame.pack).setFinish(GameDownloadDataHelper.UPDATE);
                                        } else {
                                            hashMap.put(allGame.pack, allGame.toGameDownload(GameDownloadDataHelper.UPDATE));
                                        }
                                    } else {
                                        if (hashMap.containsKey(allGame.pack)) {
                                            hashMap.get(allGame.pack).setFinish(GameDownloadDataHelper.INSTALLED);
                                        } else {
                                            hashMap.put(allGame.pack, allGame.toGameDownload(GameDownloadDataHelper.UPDATE));
                                        }
                                    }
                                }
                            }
                            // Entries that are kept are written with replaceState, and entries still
                            // at -1 are removed by pack.
                            Iterator<String> itString = hashMap.keySet().iterator();

                            while (itString.hasNext()) {
                                String pack = itString.next();
                                GameDownload gameDownload = hashMap.get(pack);
                                if (gameDownload.getFinish() == -1) {
                                    mDataHelper.delete(pack);
                                } else {
                                    mDataHelper.replaceState(gameDownload);
                                }
                            }

                            // change looks up each returned pack in the matching platform map and
                            // dereferences the result, so every pack in the reply is expected to
                            // be a code that run sent in gba_list.
                            for (int i = 0; i < response.gba_list.size(); i++) {
                                GameDetail.AllGame allGame = response.gba_list.get(i);
                                change(hashgbaMap.get(allGame.pack), allGame);
                            }
                            itString = hashgbaMap.keySet().iterator();

                            while (itString.hasNext()) {
                                String pack = itString.next();
                                GameDownload gameDownload = hashgbaMap.get(pack);
                                if (gameDownload.getFinish() == -1) {
                                    mDataHelper.delete(pack);
                                } else {
                                    mDataHelper.replaceJson(gameDownload);
                                }
                            }

                            for (int i = 0; i < response.nds_list.size(); i++) {
                                GameDetail.AllGame allGame = response.nds_list.get(i);
                                change(hashndsMap.get(allGame.pack), allGame);
                            }
                            itString = hashndsMap.keySet().iterator();

                            while (itString.hasNext()) {
                                String pack = itString.next();
                                GameDownload gameDownload = hashndsMap.get(pack);
                                if (gameDownload.getFinish() == -1) {
                                    mDataHelper.delete(pack);
                                } else {
                                    mDataHelper.replaceJson(gameDownload);
                                }
                            }

                            for (int i = 0; i < response.psp_list.size(); i++) {
                                GameDetail.AllGame allGame = response.psp_list.get(i);
                                change(hashpspMap.get(allGame.pack), allGame);
                            }
                            itString = hashpspMap.keySet().iterator();

                            while (itString.hasNext()) {
                                String pack = itString.next();
                                GameDownload gameDownload = hashpspMap.get(pack);
                                if (gameDownload.getFinish() == -1) {
                                    mDataHelper.delete(pack);
                                } else {
                                    mDataHelper.replaceJson(gameDownload);
                                }
                            }
                            // Hot lists are optional in the reply and are stored through
                            // replaceWeek with the value 7. Nothing here removes earlier hot-list
                            // entries.
                            if (response.psp_hot_list != null) {
                                for (int i = 0; i < response.psp_hot_list.size(); i++) {
                                    Game3 allGame = response.psp_hot_list.get(i);
                                    mDataHelper.replaceWeek(GameDownload.fromGame3(allGame, 7));
                                }
                            }
                            if (response.nds_hot_list != null) {
                                for (int i = 0; i < response.nds_hot_list.size(); i++) {
                                    Game3 allGame = response.nds_hot_list.get(i);
                                    mDataHelper.replaceWeek(GameDownload.fromGame3(allGame, 7));
                                }
                            }
                            if (response.gba_hot_list != null) {
                                for (int i = 0; i < response.gba_hot_list.size(); i++) {
                                    Game3 allGame = response.gba_hot_list.get(i);
                                    mDataHelper.replaceWeek(GameDownload.fromGame3(allGame, 7));
                                }
                            }
                            if (response.android_hot_list != null) {
                                for (int i = 0; i < response.android_hot_list.size(); i++) {
                                    Game3 allGame = response.android_hot_list.get(i);
                                    mDataHelper.replaceWeek(GameDownload.fromGame3(allGame, 7));
                                }
                            }
                        }
                        // Logs the reply and clears the flag on the background thread before
                        // returning, whether or not the reply was successful.
                        CLog.d(response.toJson());
                        yunxing = false;
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // Runs on the main thread after the background work, so the dialog is
                        // dismissed only after the database has been updated.
                        if (mydialog != null) {
                            mydialog.dismiss();
                            mydialog = null;
                        }

                        super.onPostExecute(result);
                    }
                });
            }
        };
    }

    /**
     * Copies only name, image and id from the server record. The path, code and finish value set
     * by chuli stay as they are.
     */
    private void change(GameDownload gameDownload, GameDetail.AllGame allGame) {
        gameDownload.setName(allGame.name);
        gameDownload.setImage(allGame.image);
        gameDownload.setId(allGame.id);
    }

    /**
     * Works like readFromNds but takes bytes 172 to 175 of the first 200 bytes as the code.
     */
    private String readFromGba(String fileAllName) {
        String s = null;
        try {
            InputStream in = new FileInputStream(new File(fileAllName));
            byte[] b = new byte[200];
            in.read(b);
            byte code[] = {b[172], b[173], b[174], b[175]};
            in.close();
            s = new String(code, "UTF-8");
        } catch (Exception e) {

        }
        return s;
    }

}
