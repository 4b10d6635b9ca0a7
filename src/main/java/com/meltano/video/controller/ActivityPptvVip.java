package com.meltano.video.controller;

import org.springframework.web.bind.annotation.RestController;

/**
 * pptv视频会员接口
 * 已经下线，没有维护功能
 */
@RestController
public class ActivityPptvVip {
}
