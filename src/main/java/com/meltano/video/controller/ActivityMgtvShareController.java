package com.meltano.video.controller;

import org.springframework.web.bind.annotation.RestController;

/**
 * 
 * @description 芒果TV分享活动
 * 已经下线，没有维护功能
 */
@RestController
public class ActivityMgtvShareController {
}
