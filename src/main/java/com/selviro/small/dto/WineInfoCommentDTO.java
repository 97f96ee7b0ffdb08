package com.selviro.small.dto;

/**
 * 酒款详情的评论行(本地)
 */
public class WineInfoCommentDTO extends LocalDTO {
}
