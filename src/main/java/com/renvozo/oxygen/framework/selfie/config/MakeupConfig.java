/*
 * Static lookup tables for makeup and filter settings: a fixed set of three-digit string ids with
 * a color value for each, and nested classes that map integer types, filter names and face part
 * ids to numeric codes and names. Each method is a plain switch or array scan over constants and
 * keeps no state. The public arrays and the color map are single shared static objects. Unknown
 * input falls to a default of 0, null or a fixed name, depending on the method.
 */
package com.renvozo.oxygen.framework.selfie.config;

import android.support.annotation.Nullable;

import java.util.HashMap;

public class MakeupConfig {

    /**
     * Ids accepted by isValidId. Matching is exact string equality, so "30" or " 030" do not
     * match.
     */
    private static final String validIds[] = {"030",
            "031", "032", "033", "034", "035"};

    /**
     * getDefaultIds returns this same array instance, not a copy, so every caller sees the same
     * elements.
     */
    private static final String defaultIds[] = {
            "030", "031", "032", "033", "034", "035"
    };

    /**
     * A double-brace initializer creates an anonymous HashMap subclass and fills it once when the
     * class loads. Its keys are the same six ids as validIds, and get returns null for any other
     * id.
     */
    public static final HashMap<String, Integer> colorMap = new HashMap<String, Integer>() {{
        put("030", 0xffd46352);
        put("031", 0xff62b295);
        put("032", 0xffce7961);
        put("033", 0xff677bc1);
        put("034", 0xffd46352);
        put("035", 0xff62b295);
    }};

    /**
     * Linear scan over validIds. Calling s.equals(id) on the constant means a null id gives false
     * instead of throwing.
     */
    public static boolean isValidId(String id) {
        for (String s : validIds) {
            if (s.equals(id)) {
                return true;
            }
        }
        return false;
    }

    public static String[] getDefaultIds() {
        return defaultIds;
    }

    /**
     * Maps integer makeup types to numeric codes and display names. The two methods cover
     * different sets of types.
     */
    public static class MakeupTypeCodes {
        public static final int codes[] = {
        };

        /**
         * Types 1, 10 and 11, which getTypeName accepts, return 0 here, as does any unlisted type,
         * so 0 means no code. For example, type 2 gives 4098 while type 10 gives 0.
         */
        public static int getTypeCode(int type) {
            switch (type) {
                case 2:
                    return 4098;
                case 3:
                    return 4112;
                case 4:
                    return 4113;
                case 5:
                    return 4097;
                case 6:
                    return 4099;
                case 7:
                    return 4109;
                case 8:
                    return 4100;
                case 9:
                    return 4101;
                case 12:
                    return 4110;
                case 13:
                    return 4102;
                case 14:
                    return 4111;
                case 15:
                    return 4114;
                case 16:
                    return 4115;
                case 17:
                    return 4116;
                case 18:
                    return 4118;
                case 19:
                    return 4124;
                case 20:
                    return 4125;
                default:
                    return 0;
            }
        }

        public static String getTypeName(int type) {
            // Stays null for any type without a case, including 3, 4 and 20, which getTypeCode
            // does map to codes. Callers must handle a null result.
            String typeName = null;
            switch (type) {
                case 1:
                case 2:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                    typeName = "";
                    break;
                case 101:
                    typeName = "瘦脸-长脸专用";
                    break;
                case 102:
                    typeName = "";
                    break;
                case 103:
                    typeName = "瘦脸-小脸专用";
                    break;
                case 104:
                    typeName = "瘦脸-圆脸专用";
                    break;
            }

            return typeName;
        }

        /**
         * Gives a non-null result only for 101 to 104 and null for every other type.
         */
        public static String getFaceTypeName(int type) {
            switch (type) {
                case 101:
                    return "";
                case 102:
                    return "";
                case 103:
                    return "";
                case 104:
                    return "";
                default:
                    return null;
            }
        }
    }

    public static class FilterTypeNames {
        public static final String[] names = {
                "DarkCorner",
                "Dust",
                "LeakLight",
                "NoisyPoint",
                "Time",
                "WindowLight",
                "BackPosition"
        };

        @Nullable
        public static String normalizeName(String name) {
            // A switch on a String calls name.hashCode(), so a null name throws
            // NullPointerException. The @Nullable mark applies only to the returned value.
            switch (name) {
                case "DarkCorner":
                    return "DarkCorner";
                case "Dust":
                    return "Dust";
                case "LeakLight":
                    return "LeakLight";
                case "NoisyPoint":
                    return "NoisyPoint";
                case "Time":
                    return "Time";
                case "WindowLight":
                    return "WindowLight";

                // Defocus is accepted although it is not in names. BackPosition is the one input
                // that maps to a different string, BackFilter; every other case returns its own
                // input.
                case "Defocus":
                    return "Defocus";

                case "BackPosition":
                    return "BackFilter";
            }
            // Any name without a case gives null, so callers must check the result before using
            // it.
            return null;
        }

        /**
         * 是否为颗粒滤镜
         */
        public static boolean isNoisyPoint(String name) {
            // Constant-first equals, so a null name gives false instead of throwing.
            return "NoisyPoint".equals(name);
        }
    }

    public static class FacePartNames {
        public static final String[] names = {
                "Blusher",
                "EyePupil",
                "EyeShadow",
                "",
                "",
                "",
                "Mouth"
        };

        /**
         * 根据传入的id字符串获取脸部部位的名称
         *
         * @param id 字符串型id
         * @return 脸部部位的名称
         */
        public static String getPartName(String id) {
            // A null id throws NullPointerException in this String switch. Unknown ids fall back
            // to "kDefaultFacelift" rather than null.
            switch (id) {
                case "Blusher":
                    return "Blusher";
                case "EyePupil":
                    return "EyePupil";
                case "EyeShadow":
                    return "EyeShadow";
                case "EyeLash":
                    return "";
                case "EyeLine":
                    return "";
                case "EyeBrow":
                    return "";
                case "Mouth":
                    return "Mouth";
                default:
                    return "kDefaultFacelift";
            }
        }

        /**
         * 根据传入的id字符串获取脸部部位的ID
         *
         * @param id 字符串型id
         * @return 脸部部位的ID
         */
        public static int getPartCode(String id) {
            // Unknown ids give 0, which none of the seven listed parts uses. A null id throws, as
            // in getPartName.
            switch (id) {
                case "Blusher":
                    return 4120;
                case "EyePupil":
                    return 4126;
                case "EyeShadow":
                    return 4127;
                case "EyeLash":
                    return 4123;
                case "EyeLine":
                    return 4122;
                case "EyeBrow":
                    return 4121;
                case "Mouth":
                    return 4119;
                default:
                    return 0;
            }
        }

        /**
         * Returns null for any id outside the seven listed parts, and a null id throws.
         */
        public static String getPartLabel(String id) {
            switch (id) {
                case "Blusher":
                    return "";
                case "EyePupil":
                    return "";
                case "EyeShadow":
                    return "";
                case "EyeLash":
                    return "";
                case "EyeLine":
                    return "";
                case "EyeBrow":
                    return "";
                case "Mouth":
                    return "";
                default:
                    return null;
            }
        }

        public static boolean isEyePart(String id) {
            // Constant-first equals throughout, so a null id returns false; "EyePupil" returns
            // true.
            return "".equals(id)
                    || "".equals(id)
                    || "".equals(id)
                    || "EyePupil".equals(id);
        }
    }

}
