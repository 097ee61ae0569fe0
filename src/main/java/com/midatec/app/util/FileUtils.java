/*
 * Groups the file and package helpers used around downloaded games: recursive deletion, unpacking
 * a finished zip, starting the system installer or uninstaller, launching a game, and saving or
 * copying files. A game's record from GameDownloadDataHelper drives most paths. Its link decides
 * whether unZip extracts an archive, and its version name makes open pick an emulator or the
 * package's launch intent. When an emulator's native libraries are missing, haveFile detects it
 * and getSoFile and downLoad fetch them for the device ABI, with the emulator started from the
 * completion callback. OverZip finishes an extraction by deleting the zip, renaming the stored
 * path's extension and updating the record.
 */
package com.midatec.app.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.midatec.app.App;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.data.GameDownloadDataHelper;
import com.midatec.app.mobel.GameDownload;
import com.midatec.app.tool.download.DownloadExtractorTask;
import com.midatec.app.tool.download.ZipExtractorTask;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * Removes a file, or a directory depth-first: each child is deleted by a recursive call before
     * the directory itself, since a directory with entries cannot be deleted. A null path or one
     * that doesn't exist does nothing.
     */
    public static void deleteFile(String url) {
        CLog.i("delete" + url);
        if (url != null) {
            File file = new File(url);
            if (file.exists()) {
                if (file.isFile()) file.delete();
                else if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteFile(files[i].getPath());
                    }
                }
                // For a plain file this second delete finds nothing and returns false; for a
                // directory it removes the folder once it is empty.
                file.delete();
            }
        }
    }
    public static void deleteZip(String store){}

    /**
     * Unpacks a downloaded zip into the folder that holds it, with OverZip registered to finish
     * the job. With a null activity nothing happens. If the archive is gone, the game's row is
     * deleted by package and the user is told.
     */
    public static void unZip(final GameDownload game, final MainActivity activity) {
        if(activity!=null) {
            if (!new File(game.getApk_path()).exists()) {
                activity.toastText("不知为啥压缩包消失了");
                new GameDownloadDataHelper(activity).delete(game.getPack());
                return;
            }
            // The test is on the download link, not the local path.
            if (game.getApk_link().endsWith(".zip")) {
                // The destination is the path up to and including its last slash, e.g.
                // /sdcard/games/a.zip gives /sdcard/games/.
                final ZipExtractorTask task = new ZipExtractorTask(game.getApk_path(), game.getApk_path().substring(0, game.getApk_path().lastIndexOf("/") + 1), activity, true, true);
                task.setLoadDataComplete(new OverZip(game,activity));
                task.yunxing();
            }
        }
    }

    /**
     * NEW_TASK is required because the uninstall screen is started from the application context
     * rather than an Activity.
     */
    public static void uninstall(String pack){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + pack));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getContext().startActivity(intent);
    }
    public static void install(String path){
        // Passes an empty package and no activity, so a missing file deletes by an empty package
        // and shows no toast.
        install("",path,null);
    }
    /**
     * Opens the system installer for the APK at path; if the file is gone, the row under pack is
     * deleted instead and, when an activity is given, the user is told.
     */
    public static void install(String pack,String path,MainActivity activity){
        CLog.i("install "+path);
        File file = new File(path);
        if (!file.exists()) {
            GameDownloadDataHelper gameDownloadDataHelper=new GameDownloadDataHelper(App.getContext());
            gameDownloadDataHelper.delete(pack);
            if(activity!=null){
                activity.toastText( "不知为啥 安装包消失了");
            }
        }else{

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getContext().startActivity(intent);
        }
    }
    /**
     * What a finished download's "点击安装" notification and the auto-install start: the package
     * installer for an APK; for an emulator game's zip, MainActivity, which unpacks it as the game
     * page's 安装 does.
     */
    public static Intent installIntent(GameDownload game){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(game.getApk_path())), "application/vnd.android.package-archive");
        // The APK type is set even for a zip; setClass then makes the intent explicit so
        // MainActivity gets the package under UNZIP, and SINGLE_TOP lets an instance already on
        // top receive it.
        if (game.getApk_link().endsWith(".zip"))
            intent.setClass(App.getContext(), MainActivity.class).putExtra(MainActivity.UNZIP, game.getPack()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
    /**
     * Opens the game recorded under pack: its row's version picks the emulator or the launch intent.
     */
    public static void open(String pack, MainActivity activity){
        GameDownload game = new GameDownloadDataHelper(App.getContext()).query(pack);
        // With no row, the empty version matches no emulator, so the package's launch intent is
        // tried.
        if(game==null) open(pack,activity,"","");
        else open(pack,activity,game.getVersionName(),game.getApk_path());
    }
    /**
     * Dispatches on version, case-insensitively: GBA, NDS and PSP start the matching emulator with
     * the game file at path once its native libraries exist; any other value launches the
     * installed package. activity is dereferenced on the toast branches, so it must not be null
     * there.
     */
    public static void open(final String pack, final MainActivity activity, final String version, final String path){
        CLog.i("fileopen "+pack+" "+version+" "+path);
        if(version.equalsIgnoreCase("GBA")){
            if(haveFile("GBA"))
                com.zalvevik.gba.EmulatorActivity.qidong(activity,path);
            else{
                // getSoFile returns an empty string when the CPU has no matching build, which ends
                // in a toast; otherwise the zip is fetched into GBASOPATH and the emulator starts
                // from the completion callback.
                String tmp=getSoFile("GBA");
                if(StringUtils.isEmpty(tmp)){
                    activity.toastText("抱歉gamebox暂时不支持此类型的cpu 请下载更强大的模拟器 或者等待我们的更新，非常抱歉");
                }
                else{
                    downLoad(activity,tmp, DataConest.GBASOPATH,"tmp.zip",DataConest.GBASOPATH, new DownloadExtractorTask.IsLoadDataListener() {
                        @Override
                        public void loadComplete() {
                            com.zalvevik.gba.EmulatorActivity.qidong(activity,path);
                        }
                    });
                }
            }
        }else if(version.equalsIgnoreCase("NDS")) {
            if (haveFile("NDS"))
                com.aldetro.drasticcn.DraSticActivity.qidong(activity, path);
            else {
                // Same fetch-then-start sequence as GBA, into NDSSOPATH.
                String tmp = getSoFile("NDS");
                if (StringUtils.isEmpty(tmp)) {
                    activity.toastText("抱歉gamebox暂时不支持此类型的cpu 请下载更强大的模拟器 或者等待我们的更新，非常抱歉");
                } else {
                    downLoad(activity,tmp, DataConest.NDSSOPATH, "tmp.zip",DataConest.NDSSOPATH, new DownloadExtractorTask.IsLoadDataListener() {
                        @Override
                        public void loadComplete() {
                            com.aldetro.drasticcn.DraSticActivity.qidong(activity, path);
                        }
                    });
                }
            }

        }else if(version.equalsIgnoreCase("PSP")) {
            if (haveFile("PSP"))
                org.garranix.garranix.GarranixActivity.qidong(activity, path);
            else {
                // Same fetch-then-start sequence, into PSPSOPATH, with the zip chosen by the
                // primary ABI alone.
                String tmp = getSoFile("PSP");
                if (StringUtils.isEmpty(tmp)) {
                    activity.toastText("抱歉gamebox暂时不支持此类型的cpu 请下载更强大的模拟器 或者等待我们的更新，非常抱歉");
                } else {
                    downLoad(activity, tmp,DataConest.PSPSOPATH, "tmp.zip", DataConest.PSPSOPATH,new DownloadExtractorTask.IsLoadDataListener() {
                        @Override
                        public void loadComplete() {
                            org.garranix.garranix.GarranixActivity.qidong(activity, path);
                        }
                    });
                }
            }

        }else{
            // getLaunchIntentForPackage returns null when pack isn't installed or has no launcher
            // activity, hence the toast.
            Intent intent =  App.getContext().getPackageManager() .getLaunchIntentForPackage(pack);
            if(intent==null) activity.toastText("此包名字不正确，请联系gamebox");
            else
                App.getContext().startActivity(intent);
        }
    }
    /**
     * Builds the library-zip URL for a console from the device ABI; an empty string means no build
     * fits. GBA and NDS accept arm in either ABI field, while PSP checks only the primary one.
     */
    static private String  getSoFile(String version){
        String soPath="";
        if(version.equalsIgnoreCase("GBA")) {
            if (Build.CPU_ABI.indexOf("arm") != -1 || Build.CPU_ABI2.indexOf("arm") != -1)
                soPath=DataConest.SODOWNLOADPATH+"gbaarm.zip";
        }else if(version.equalsIgnoreCase("NDS")) {
            if (Build.CPU_ABI.indexOf("arm") != -1 || Build.CPU_ABI2.indexOf("arm") != -1)
                soPath=DataConest.SODOWNLOADPATH+"ndsarm.zip";
        }else if(version.equalsIgnoreCase("PSP")) {
            // arm64 is tested before arm because a value such as arm64-v8a also contains arm;
            // x86_64 comes before x86 for the same reason.
            if(Build.CPU_ABI.indexOf("arm64")!=-1)
                soPath=DataConest.SODOWNLOADPATH+"psparm64.zip";
            else if(Build.CPU_ABI.indexOf("arm")!=-1)
                soPath=DataConest.SODOWNLOADPATH+"psparm.zip";
            else if(Build.CPU_ABI.indexOf("x86_64")!=-1)
                soPath=DataConest.SODOWNLOADPATH+"pspx64.zip";
            else if(Build.CPU_ABI.indexOf("x86")!=-1)
                soPath=DataConest.SODOWNLOADPATH+"pspx86.zip";
        }
        return soPath;
    }
    /**
     * Counts libraries as installed only when their files exist: GBA needs both libgba.so and
     * rom_config.ini, NDS and PSP one library each; any other version yields false.
     */
    static private boolean  haveFile(String version){
        boolean tmp=false;
        if(version.equalsIgnoreCase("GBA")) {
            tmp=new File(DataConest.GBASOPATH+"libgba.so").exists()&&new File(DataConest.GBASOPATH+"rom_config.ini").exists();
        }else if(version.equalsIgnoreCase("NDS")) {
            tmp=new File(DataConest.NDSSOPATH+"libdrastic.so").exists();
        }else if(version.equalsIgnoreCase("PSP")) {
            tmp=new File(DataConest.PSPSOPATH+"libppsspp_jni.so").exists();

        }
        return  tmp;
    }
    static protected void downLoad(MainActivity activity,String url, String tpath, String tfile,String taskString,DownloadExtractorTask.IsLoadDataListener listener){
        DownloadExtractorTask task = new DownloadExtractorTask(url, tpath,tfile,activity, true,taskString);
        // The listener is set before yunxing so the completion callback is in place when the task
        // runs.
        task.setLoadDataComplete(listener);
        task.yunxing();
    }

    /**
     * Saves bitmap as a full-quality JPEG under IMGSAVE, named from a fixed prefix, name and .jpg,
     * creating the folder if needed, and returns that path. The path is returned even when writing
     * fails.
     */
    public static String writeImgToFile(Bitmap bitmap,String name) {
        String fileDir= DataConest.IMGSAVE;
        File file = new File( fileDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        fileDir= fileDir+"gamebox_"+name+".jpg";
        file = new File(fileDir);

        DataOutputStream out;
        try {
            // An existing image of the same name is removed and recreated, so the new JPEG
            // replaces it.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            out = new DataOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return fileDir;
        }

        // Flush and close each catch their own exception, so a failed flush still lets close run.
        try {
            out.flush();
        } catch (IOException e) {
        }
        try {
            out.close();
        } catch (IOException e) {
        }
        return fileDir;
    }

    /**
     * Copies source to target (note the order: target first), making target's folder; a failure
     * is logged instead of thrown.
     */
    public static boolean copyTo(File target, File source) {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            // Copies in 8 KB chunks; read returns -1 at the end, and the last chunk can be shorter
            // than the buffer, so only n bytes are written each time.
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return true;
        } catch (IOException e) {
            CLog.e("copy " + source + " to " + target + " failed: " + e);
            // Removes a partly written target so a failed copy leaves no truncated file behind.
            target.delete();
            return false;
        } finally {
            // Runs after the return of true as well, so the streams are closed on success and on
            // failure.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                CLog.e(e.toString());
            }
        }
    }

    /**
     * Completion listener for unZip: holds the game and activity given at construction and, once
     * extraction ends, rewrites the record to point at the extracted game.
     */
    public static class OverZip implements ZipExtractorTask.IsLoadDataListener {
        GameDownload game;
        MainActivity activity;

        public OverZip(GameDownload game, MainActivity activity) {
            this.game = game;
            this.activity = activity;
        }

        @Override
        public void loadComplete() {
            // The new extension is the version name in lower case, with psp mapped to iso; e.g.
            // GBA gives gba.
            String tmp = game.getVersionName().toLowerCase();
            if (tmp.equals("psp"))
                tmp = "iso";
            // The archive is deleted only when the local path itself ends in .zip, in any case.
            if (game.getApk_path().toLowerCase().endsWith(".zip")) {
                FileUtils.deleteFile(game.getApk_path());
            }
            // Dropping the last three characters keeps the dot: /x/game.zip with version GBA
            // becomes /x/game.gba, and a PSP game becomes /x/game.iso.
            game.setApk_path(game.getApk_path().substring(0, game.getApk_path().length() - 3) + tmp);
            // Saves the changed path through the game's JSON, keyed by package, with 6 as the
            // finish value.
            new GameDownloadDataHelper(activity).updateFinishAndJson(6, game.getPack(), game.toJson());
            activity.toastText("解压成功");
        }
    }
}
