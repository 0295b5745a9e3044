/*
 * Checks a caller-supplied file path before it is used. A path is rejected if it holds
 * shell-special or control characters (a Windows or Linux list, picked from the os.name property),
 * contains a ".." traversal sequence, is a symbolic link, or has a canonical form that differs
 * from its absolute form. isSecureLinuxFilePath runs these checks in that order. All methods are
 * static and keep no state.
 */
package com.huawei.idea.ideasharesdk.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

/**
 * 安全文件相关操作工具类
 */
public class SafeFileCheckUtil {
    /**
     * Linux系统路径路径分隔符
     */
    private static final String LINUX_PATH_SEPARATOR = "/";

    /**
     * 目录跳跃攻击的敏感符列表
     */
    private static final String[] CROSS_DIR_ATTACK_CHAR_LIST = {
            "/..", "../", "/../", "\\..", "..\\", "\\..\\"
    };

    /**
     * Linux末尾当前路径符
     */
    private static final String LINUX_END_PATH_CURRENT_DIR_CHAR = "/.";

    /**
     * Linux中间当前路径正则表达式
     */
    private static final String LINUX_PATH_CURRENT_DIR_CHAR_REGEX = "/[.]/";

    /**
     * Windows黑名单字符
     */
    private static final String[] WINDOWS_BLACK_CHAR = {"^", "|", "&", "$", ">", "<", "`", "!", "'", "\"", "\n", "\r",
            "\t", "\f", "\b"};

    /**
     * linux黑名单字符
     */
    private static final String[] LINUX_BLACK_CHAR = {"|", ";", "&", "$", ">", "<", "`", "!", "'", "\\", "\"", "\n",
            "\r", "\t", "\f", "\b"};

    /**
     * 判断String参数中是否含有特殊字符
     *
     * @param fileName 被判断字符串
     * @return 判断结果（若是含有特殊字符则返回true，不含有返回false）
     */
    public static boolean isContainBlackChar(String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return false;
        }
        // The Windows list has no backslash or semicolon, so backslash separators pass there,
        // while the Linux list rejects both.
        if (System.getProperty("os.name").toLowerCase(Locale.ROOT).contains("windows")) {
            for (String blackChar : WINDOWS_BLACK_CHAR) {
                if (fileName.contains(blackChar)) {
                    return true;
                }
            }
        } else {
            for (String blackChar : LINUX_BLACK_CHAR) {
                if (fileName.contains(blackChar)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 根据路径判断是否存在跨目录攻击
     *
     * @param path 文件路径
     * @return 返回true：存在，false：不存在
     */
    public static boolean isCrossDirAttack(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        // This is a plain substring match, so "/data/../etc" is caught by "/..", and so is a name
        // such as "/a/..b" that only begins with two dots.
        for (String crossDirAttackChar : CROSS_DIR_ATTACK_CHAR_LIST) {
            if (path.contains(crossDirAttackChar)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据路径判断是否存在跨目录攻击或软链接(针对Linux系统)
     *
     * @param path 文件路径
     * @return true:存在,false:不存在
     */
    public static boolean isCrossDirOrSoftLinkForLinux(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        // 调用跨目录攻击判断包含（..）
        if (isCrossDirAttack(path)) {
            return true;
        }
        String canonicalPath;
        try {
            // The canonical form resolves symbolic links and "." or ".." parts against the file
            // system, so a link anywhere in the path changes it.
            canonicalPath = new File(path).getCanonicalPath();
        } catch (IOException e) {
            return false;
        }
        // The absolute form only prefixes the working directory without resolving anything, so it
        // is the baseline that the canonical form is compared against.
        String absolutePath = new File(path).getAbsolutePath();
        // 把getCanonicalPath结果里面的字符(/./)全部转为字符（/）
        canonicalPath = canonicalPath.replaceAll(LINUX_PATH_CURRENT_DIR_CHAR_REGEX, "/");

        // 去处最后一位当前目录符（/.）
        if (canonicalPath.endsWith(LINUX_END_PATH_CURRENT_DIR_CHAR)) {
            // Removing a trailing "/." lets "/sdcard/a/." compare equal to "/sdcard/a".
            canonicalPath =
                    canonicalPath.substring(0, canonicalPath.length() - LINUX_END_PATH_CURRENT_DIR_CHAR.length());
        }

        // 把getAbsolutePath结果里面的字符(/./)全部转为字符（/）
        absolutePath = absolutePath.replaceAll(LINUX_PATH_CURRENT_DIR_CHAR_REGEX, LINUX_PATH_SEPARATOR);

        // 去处最后一位当前目录符（/.）
        if (absolutePath.endsWith(LINUX_END_PATH_CURRENT_DIR_CHAR)) {
            // For example, absolutePath "/sdcard/./a/." becomes "/sdcard/a/" after the replacement
            // and "/sdcard/a" after trimming; with no links it then matches the canonical path.
            absolutePath =
                    absolutePath.substring(0, absolutePath.length() - LINUX_END_PATH_CURRENT_DIR_CHAR.length());
        }

        // 判断路径为软链接，或规范路径与绝对路径不一致
        return Files.isSymbolicLink(Paths.get(path)) || (!canonicalPath.equals(absolutePath));
    }

    /**
     * 判断文件是否存在
     *
     * @param path 文件路径
     * @return true：存在，false：不存在
     */
    public static boolean isFileExist(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    /**
     * 判断meta文件或者meta文件路径下的其他文件路径是否安全
     *
     * @param userPath 外部传入的文件路径
     * @return true：安全，false：不安全
     */
    public static boolean isSecureLinuxFilePath(String userPath) {
        // The helper checks report "no problem" for empty input, but here an empty or null path
        // counts as insecure.
        if (userPath == null || userPath.length() == 0) {
            return false;
        }
        // 判断路径是否包含黑名单字符串
        if (isContainBlackChar(userPath)) {
            return false;
        }
        // 判断路径是否包含跨目录攻击或软链接
        return !isCrossDirOrSoftLinkForLinux(userPath);
    }
}
