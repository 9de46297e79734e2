/*
 * Maps test-config keys to parser objects that write the parsed text into AppEnvironment's
 * package-private static fields. The map is built on first request and then reused. ConfigItem is
 * a serializable bean with a type, description, name, content, an optional Runnable action and a
 * finish-self flag; its equality and hash depend only on the name. ConfigParser extends
 * ConfigItem, fixes the name, and adds the abstract parse method that
 * AppEnvironment.parseConfigXml calls with each element's text.
 */
package com.renvozo.oxygen.framework.common.util;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.framework.common.bean.BaseBean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ApplicationConfigureParser {

    private static final String TAG = "ApplicationConfigureParser";

    /**
     * Public and mutable: if other code assigns a non-null map here, getConfigParsers returns that
     * map instead of building its own.
     */
    public static HashMap<String,ConfigParser> configParsers;

    public static HashMap<String,ConfigParser> getConfigParsers(){
        // Builds the map on the first call; later calls return the same instance.
        if(configParsers == null){
            initConfigParsers();
        }
        return configParsers;
    }

    private static void initConfigParsers(){
        // LinkedHashMap keeps entries in registration order when iterated.
        configParsers = new LinkedHashMap<>();
        configParsers.put("is_beta",new ConfigParser("bool","是否公测版") {
            @Override
            public void parse(String value) {
                try{
                    // Boolean.parseBoolean returns true only for "true" in any case; "yes", "1",
                    // an empty string or null all give false.
                    AppEnvironment.beta = Boolean.parseBoolean(value);
                }catch(Exception e){
                    Debug.e(TAG,"is_beta: " + value);
                }
            }
        });
        configParsers.put("channel_id",new ConfigParser("string","当前程序的渠道id") {
            @Override
            public void parse(String value) {
                // Stored as given, including an empty string, which then changes the results of
                // isGoogleChannel and isInternalBuild.
                AppEnvironment.channel = value;
            }
        });
        configParsers.put("country_code",new ConfigParser("string","国家定位编码") {
            @Override
            public void parse(String value) {
                AppEnvironment.countryCode = value;
            }
        });
        configParsers.put("api_host",new ConfigParser("string","接口域名") {
            @Override
            public void parse(String value) {
                // Replaces the value returned by AppEnvironment.getApiHost for the rest of the
                // process.
                AppEnvironment.apiHost = value;
            }
        });
        configParsers.put("service_host",new ConfigParser("string","升级与反馈接口域名") {
            @Override
            public void parse(String value) {
                AppEnvironment.serviceHost = value;
            }
        });
        configParsers.put("show_debug_face_config",new ConfigParser("bool","预览是否展示人脸点") {
            @Override
            public void parse(String value) {
                try{
                    AppEnvironment.showDebugFace = Boolean.parseBoolean(value);
                }catch(Exception e){
                    Debug.e(e);
                }
            }
        });
    }


    /**
     * Describes one debug configuration entry. Equality and hashCode use configName alone, so two
     * items with the same name are treated as the same item in sets and maps.
     */
    public static class ConfigItem extends BaseBean implements Serializable{
        private String type;
        private String describe = "暂无注释";
        private String configName;
        private String configContent;
        private boolean finishSelf = true;
        public ConfigItem(){}
        /**
         * Sets a placeholder name and empty content; the no-arg constructor leaves both null and
         * keeps the default description.
         */
        public ConfigItem(String type, String describe) {
            this.type = type;
            this.describe = describe;
            this.configName = "调试专用";
            this.configContent = "";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ConfigItem)) return false;

            ConfigItem that = (ConfigItem) o;

            // With the no-arg constructor configName stays null; two null names are equal,
            // matching hashCode, which maps null to 0.
            return configName != null ? configName.equals(that.configName) : that.configName == null;
        }

        /**
         * Null until setAction is called.
         */
        private Runnable mRunnable;

        /**
         * @return 获取当前Config对应的执行操作
         */
        public Runnable getAction() {
            return mRunnable;
        }

        /**
         * 获取当前配置内容
         */
        public String getConfigContent() {
            return configContent;
        }

        /**
         * 获取当前配置名称
         */
        public String getConfigName() {
            return configName;
        }

        /**
         * @return 获取当前Config注释
         */
        public String getDescribe() {
            return describe;
        }

        public String getType() {
            return type;
        }

        /**
         * Consistent with equals: equal names give equal hashes, and a null name hashes to 0.
         */
        @Override
        public int hashCode() {
            return configName != null ? configName.hashCode() : 0;
        }

        /**
         * @return 指示当前action运行完是否结束自身
         */
        public boolean isFinishSelf() {
            return finishSelf;
        }

        /**
         * 给当前Config设置执行操作。
         *
         * @param runnable 对应的执行操作
         */
        public ConfigItem setAction(Runnable runnable) {
            // Returns this so that setAction and setFinishSelf can be chained.
            mRunnable = runnable;
            return this;
        }

        public void setConfigContent(String configContent) {
            this.configContent = configContent;
        }

        public void setConfigName(String configName) {
            this.configName = configName;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public ConfigItem setFinishSelf(boolean finishSelf) {
            this.finishSelf = finishSelf;
            return this;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "ConfigItem{" +
                    "type=" + type +
                    ", describe='" + describe + '\'' +
                    ", configName='" + configName + '\'' +
                    ", configContent='" + configContent + '\'' +
                    '}';
        }
    }

    /**
     * Every instance is given the same configName by its constructor, so all ConfigParsers compare
     * equal to each other and would collapse to one entry in a HashSet.
     */
    public static abstract class ConfigParser extends ConfigItem{

        public  ConfigParser(String type, String describe) {
            super(type, describe);
            // Overwrites the placeholder name set by the ConfigItem constructor.
            this.setConfigName("解析器");
        }

        public abstract void parse(String value);
    }
}
