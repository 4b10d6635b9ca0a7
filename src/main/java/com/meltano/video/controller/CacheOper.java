/*
 * Registers an empty REST controller that has no handlers or fields.
 */
package com.meltano.video.controller;

import org.springframework.web.bind.annotation.RestController;

@RestController
public class CacheOper {
}
