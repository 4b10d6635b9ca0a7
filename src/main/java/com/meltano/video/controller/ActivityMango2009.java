package com.meltano.video.controller;

import org.springframework.web.bind.annotation.RestController;

/**
 * @description 该接口已经下线，没有维护方法
 */
@RestController
public class ActivityMango2009 {
}
