/*
 * Reads A/B testing state from ABTestingManager. One method turns the stored codes JSON into a
 * bracketed, comma-separated list, and the other asks whether the user is in the first of two
 * given tests.
 */
package com.renvozo.oxygen.common.helper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.renvozo.library.abtesting.ABTestingIds;
import com.renvozo.library.abtesting.ABTestingManager;
import com.renvozo.oxygen.common.bean.AbCodeResultBean;
import com.renvozo.oxygen.framework.common.util.GsonProvider;

import java.util.List;

/**
 * ABTestingCode相关 帮助类
 */

public class AbCodeUtils {

    @Deprecated
    public static String getAbCodesString(@NonNull Context context) {
        // For example, codes 101 and 202 give "[101,202]". Empty or missing JSON, a null bean or
        // an empty code list all give "[]".
        StringBuilder sb = new StringBuilder("[");
        String codeJson = ABTestingManager.getCodes(context);
        try {
            if (!TextUtils.isEmpty(codeJson)) {
                AbCodeResultBean resultBean = GsonProvider.getInstance().getGson().fromJson(codeJson, AbCodeResultBean.class);
                if (resultBean != null) {
                    List<AbCodeResultBean.AbCodesBean> abCodes = resultBean.getAbCodes();
                    if (abCodes != null && !abCodes.isEmpty()) {
                        for (int i = 0; i < abCodes.size(); i++) {
                            if (i != 0) {
                                sb.append(",");
                            }
                            sb.append(abCodes.get(i).getCode());
                        }
                    }
                }

            }
        } catch (JsonSyntaxException e) {
            // If the JSON does not parse, the raw string is placed between the brackets instead of
            // the codes.
            e.printStackTrace();
            sb.append(codeJson);
        }
        return sb.append("]").toString();
    }


    /**
     * Returns true only when the context is in abTestingId1.
     */
    private static boolean chooseAbTest(@NonNull Context context, ABTestingIds abTestingId1, ABTestingIds abTestingId2) {
        if (ABTestingManager.isInABTesting(context, abTestingId1)) {
            return true;
        } else {
            ABTestingManager.isInABTesting(context, abTestingId2);
        }

        return false;
    }

    /**
     * 只能传入2个，多个只拿前2个
     */
    public static boolean applyAbTests(@NonNull Context context, ABTestingIds[] abTestingIds) {
        // A null array or fewer than two ids give false; any ids after the second are ignored.
        if (abTestingIds != null && abTestingIds.length >= 2) {
            return chooseAbTest(context, abTestingIds[0], abTestingIds[1]);
        }
        return false;
    }
}
