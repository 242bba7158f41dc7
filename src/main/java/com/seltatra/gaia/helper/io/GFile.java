package com.seltatra.gaia.helper.io;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.BitmapUtils;
import com.seltatra.gaia.helper.utils.Logger;

import java.io.File;
import java.io.IOException;

/**
 * 提供与64位宿主程序绑定以访问64位Gaia目录的{@link File}。<br/>
 *
 */
public class GFile extends File {

    /**
     * Written as regex patterns for replaceFirst, so each '.' matches any character.
     * MAIN_AUTHORITY is not a substring of HELPER64_AUTHORITY, so converting a path that is
     * already on the target side leaves it unchanged.
     */
    private static final String MAIN_AUTHORITY = "com.parallelapps.dualappspro/gaia";
    private static final String HELPER64_AUTHORITY = "com.parallelapps.dualappspro.helper64/gaia";
    private static final String TAG = GaiaConstants.getClassTag(GFile.class);

    public GFile(String pathname) {
        super(pathname);
    }

    public GFile(String parent, String child) {
        super(parent, child);
    }

    public GFile(File parent, String child) {
        super(parent, child);
    }

    /**
     * 转换路径为主程序文件路径。<br/>
     *
     * @return 主程序文件路径
     */
    public GFile toMainPath() {
        // Only the first match is replaced. A path without HELPER64_AUTHORITY comes back
        // unchanged, as a new GFile.
        return new GFile(getAbsolutePath().replaceFirst(HELPER64_AUTHORITY, MAIN_AUTHORITY));
    }

    /**
     * 转换路径为64位宿主程序文件路径。<br/>
     *
     * @return 64位宿主程序文件路径
     */
    public GFile toHelper64Path() {
        // Only the first match is replaced. A path without MAIN_AUTHORITY comes back unchanged, as
        // a new GFile.
        return new GFile(getAbsolutePath().replaceFirst(MAIN_AUTHORITY, HELPER64_AUTHORITY));
    }

    /**
     * 切换路径。<br/>
     *
     * @param is64Path 返回64位宿主程序文件路径，否则返回主程序文件路径
     * @return 切换路径后的{@link GFile}
     */
    public GFile switchPath(boolean is64Path) {
        if (is64Path) {
            return toHelper64Path();
        } else {
            return toMainPath();
        }
    }

    /**
     * 使用当前进程默认的32/64位宿主程序文件路径。<br/>
     *
     * @return {@link GFile}
     */
    public GFile withDefaultPath() {
        // The choice follows the bitness of the running VM, not of this file's current path.
        return switchPath(GaiaConstants.IS_64BIT_VM);
    }

    /**
     * 根据File对象父目录路径进行创建所有文件夹。
     *
     * @return {@link GFile}
     */
    public GFile ensureParentDirs() {
        // Failures are only logged, so this returns this for chaining even when the directories
        // were not created.
        createParentDirs();
        return this;
    }

    /**
     * 根据File对象父目录路径进行创建所有文件夹。
     *
     * @param mode 设置文件权限标识
     * @return {@link GFile}
     */
    public GFile ensureParentDirsMode(int mode) {
        createParentDirsMode(mode);
        return this;
    }

    /**
     * 根据File对象父目录路径进行创建所有文件夹。
     */
    public void createParentDirs() {
        // Passes -1 as the mode to BitmapUtils.makeParentDirs.
        createParentDirsMode(-1);
    }

    /**
     * 根据File对象所在目录路径进行创建所有文件夹。
     *
     * @param mode 设置文件权限标识
     */
    public void createParentDirsMode(int mode) {
        try {
            BitmapUtils.makeParentDirs(this, mode);
        } catch (IOException e) {
            // IOException is swallowed after logging; callers cannot tell success from failure.
            Logger.e(TAG, "Unable to create the directory: " + getParent(), e);
        }
    }

    /**
     * 创建File自身路径目录。
     *
     * @return {@link GFile}
     */
    public GFile ensureDir() {
        createDir();
        return this;
    }

    /**
     * 创建File自身路径目录。
     *
     * @param mode 设置文件权限标识
     * @return {@link GFile}
     */
    public GFile ensureDirMode(int mode) {
        createDirMode(mode);
        return this;
    }

    /**
     * 创建File自身路径目录。
     */
    public void createDir() {
        // Passes -1 as the mode to BitmapUtils.makeDir.
        createDirMode(-1);
    }

    /**
     * 创建File自身路径目录。
     *
     * @param mode 设置文件权限标识
     */
    public void createDirMode(int mode) {
        try {
            BitmapUtils.makeDir(this, mode);
        } catch (IOException e) {
            // Logs the full path because here the file's own path is the directory being created.
            Logger.e(TAG, "Unable to create the directory: " + getAbsolutePath(), e);
        }
    }

}
