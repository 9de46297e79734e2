package com.renvozo.oxygen.common.download;

/**
 * Description: 校验已经下载到本地的数据文件。
 */
public interface DownloadVerifier<T extends DownloadTask> {

	/**
	 * 校验下载到本地的文件。
	 * @param t 下载的资源类
	 * @return 校验结果。true 表示资源文件校验通过；false，代表校验未通过。
	 */
	public boolean verify(T t);
}
