package com.example.tjhd_hy.project.model;

/**
 * 项目模型：即网页页面，显示 "url"
 */
public class WebGL_Activity extends com.example.tjhd.panorama.WebActivity {
}
