package com.meltano.video.controller;

import org.springframework.web.bind.annotation.RestController;

/**
 * @description 爱奇艺活动;该接口已下线，没有维护方法
 */
@RestController
public class ActivityAiqy7 {
}
