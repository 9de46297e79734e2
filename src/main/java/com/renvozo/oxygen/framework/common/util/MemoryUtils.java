/*
 * getTotalMemory reads the first line of /proc/meminfo, takes the number between the colon and the
 * "kB" unit, and converts it from KB to MB. If the file cannot be opened or read, it returns 0.
 */
package com.renvozo.oxygen.framework.common.util;

import com.renvozo.library.util.Debug.Debug;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * 内存相关工具类
 */

public class MemoryUtils {

    /*
    * 获取总运存大小
    * return MB
    * */
    public static long getTotalMemory() {
        String str1 = "/proc/meminfo"; // 系统内存信息文件
        String str2;
        String arrayOfString;
        long initial_memory = 0;
        BufferedReader localBufferedReader = null;
        try {
            FileReader localFileReader = new FileReader(str1);
            // The 8-character buffer is enough because only the first line is read.
            localBufferedReader = new BufferedReader(localFileReader, 8);
            str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
            if(str2 != null){
                // For "MemTotal:  3882384 kB" the text between ':' and the first 'k' trims to
                // "3882384" KB, which the return divides by 1024 to give 3791 MB.
                arrayOfString = str2.substring(str2.indexOf(':')+1,str2.indexOf('k')).trim(); // 获取系统总内存,单位是KB
                initial_memory = Integer.parseInt(arrayOfString);
                Debug.log(">>>total memory=" + initial_memory);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the underlying FileReader, on success or failure.
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return  initial_memory / 1024;
    }
 }
