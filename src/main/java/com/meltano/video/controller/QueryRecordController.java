/*
 * Declares a Spring REST controller with no fields or request mappings.
 */
package com.meltano.video.controller;

import org.springframework.web.bind.annotation.RestController;

@RestController
public class QueryRecordController {
}
