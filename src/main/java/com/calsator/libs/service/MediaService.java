package com.calsator.libs.service;

/**
 * 原生广告的apk下载
 */
public class MediaService extends BaseDownloadService {
}
