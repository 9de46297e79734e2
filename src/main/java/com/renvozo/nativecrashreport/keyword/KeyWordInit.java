/*
 * Builds a character trie of nested HashMaps for keyword matching. Each word is walked one
 * character at a time: a Character key leads to a child map, and each child holds an "isEnd" entry
 * that is "1" when some word ends at that node and "0" otherwise. The static addKeyWord extends a
 * map passed in, while initKeyWord builds a fresh map from KeyWord.KEY_WORD and stores it in the
 * public field.
 */
package com.renvozo.nativecrashreport.keyword;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class KeyWordInit {

    public static void addKeyWord(Map sensitiveWordMap,String[] keys){
        // Duplicate keys collapse in the set, and a null keys array throws NullPointerException.
        Set<String> set = new HashSet<String>();
        for(String s : keys){
            set.add(s);
        }
        addSensitiveWordToHashMap(sensitiveWordMap,set);
    }

    private static void addSensitiveWordToHashMap(Map sensitiveWordMap,Set<String> keyWordSet){
        if(sensitiveWordMap == null){
            sensitiveWordMap = new HashMap(keyWordSet.size());     //初始化敏感词容器，减少扩容操作
        }
        String key = null;
        Map nowMap = null;
        Map<String, String> newWorMap = null;
        //迭代keyWordSet
        for(Iterator iterator = keyWordSet.iterator(); iterator.hasNext();){
            key = (String)iterator.next();    //关键字
            nowMap = sensitiveWordMap;
            // Adding "ab" and "abc" in either order gives a→{isEnd:0, b→{isEnd:1, c→{isEnd:1}}}.
            // The shared prefix is reused, and only the last character of a word writes "1", so no
            // word's end mark is ever cleared.
            for(int i = 0 ; i < key.length() ; i++){
                char keyChar = key.charAt(i);       //转换成char型
                Object wordMap =nowMap.get(keyChar);       //获取

                if(wordMap != null){        //如果存在该key，直接赋值
                    nowMap = (Map) wordMap;
                }
                else{     //不存在则，则构建一个map，同时将isEnd设置为0，因为他不是最后一个
                    newWorMap = new HashMap<String,String>();
                    newWorMap.put("isEnd", "0");     //不是最后一个
                    nowMap.put(keyChar, newWorMap);
                    nowMap = newWorMap;
                }

                // An empty word adds nothing because the loop body never runs.
                if(i == key.length() - 1){
                    nowMap.put("isEnd", "1");    //最后一个
                }
            }
        }
    }


    public HashMap sensitiveWordMap;

    private String ENCODING = "GBK";
    
    public  Map initKeyWord(){
         try {
             //读取敏感词库
             Set<String> keyWordSet = new HashSet<String>();

             String[] dwzk = KeyWord.KEY_WORD;
             for(String s : dwzk){
                 keyWordSet.add(s);
             }

             //将敏感词库加入到HashMap中
             addSensitiveWordToHashMap(keyWordSet);

         } catch (Exception e) {
             e.printStackTrace();
         }
        // If building throws, the trace is printed and the field is returned as it stands, which
        // may be null or partly built.
        return sensitiveWordMap;
    }
    private  void addSensitiveWordToHashMap(Set<String> keyWordSet){
        // Replaces any earlier map, so each initKeyWord call rebuilds the trie from scratch.
        sensitiveWordMap = new HashMap(keyWordSet.size());     //初始化敏感词容器，减少扩容操作
        String key = null;
        Map nowMap = null;
        Map<String, String> newWorMap = null;
        //迭代keyWordSet
        for(Iterator iterator = keyWordSet.iterator(); iterator.hasNext();){
            key = (String)iterator.next();    //关键字
            nowMap = sensitiveWordMap;
            for(int i = 0 ; i < key.length() ; i++){
                char keyChar = key.charAt(i);       //转换成char型
                Object wordMap =nowMap.get(keyChar);       //获取

                if(wordMap != null){        //如果存在该key，直接赋值
                    nowMap = (Map) wordMap;
                }
                else{     //不存在则，则构建一个map，同时将isEnd设置为0，因为他不是最后一个
                    newWorMap = new HashMap<String,String>();
                    newWorMap.put("isEnd", "0");     //不是最后一个
                    nowMap.put(keyChar, newWorMap);
                    nowMap = newWorMap;
                }

                if(i == key.length() - 1){
                    nowMap.put("isEnd", "1");    //最后一个
                }
            }
        }
    }
}
