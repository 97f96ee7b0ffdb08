package com.selviro.small.dto;

/**
 *
 * Http 请求方式
 */
public enum HTTPMethod {
    /**
     * GET请求方式
     */
    METHOD_GET,
    /**
     * POST请求方式
     */
    METHOD_POST,
    /**
     * PUT请求方式
     */
    METHOD_PUT,
    /**
     * DELETE请求方式
     */
    METHOD_DELETE
}
