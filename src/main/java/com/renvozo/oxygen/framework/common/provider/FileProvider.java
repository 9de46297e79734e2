/*
 * Extends the support-library FileProvider and adds no members, so all behaviour comes from the
 * base class.
 */
package com.renvozo.oxygen.framework.common.provider;

public class FileProvider extends android.support.v4.content.FileProvider{

}
