package com.meltano.video.controller;

import org.springframework.web.bind.annotation.RestController;

/**
 * 该接口已经下线，没有维护功能
 */
@RestController
public class ActivityMulti {
}
