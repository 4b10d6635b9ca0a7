/*
 * Empty REST controller that declares no request mappings.
 */
package com.meltano.video.controller;

import org.springframework.web.bind.annotation.RestController;

@RestController
public class HxOrderVipActivity {
}
