package com.renrerex.lawyerestation.logic.templateparser;

import android.net.Uri;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

/**
 * 附件选择结果（FileSelectGuideDialog 引导的各个选择方式），由宿主 Activity 在 onActivityResult 里转交
 */
public interface AttachmentCallback {

    /**
     * 拍照或相册选中的照片（请求码 3001 / 3002）
     */
    void onPhotosSelected(ArrayList<Photo> photos);

    /**
     * 文档库里选中的文件路径（请求码 3003）
     */
    void onFilesSelected(ArrayList<String> paths);

    /**
     * 系统文件管理器选中的文件（请求码 3004）
     */
    void onUriSelected(Uri uri);
}
