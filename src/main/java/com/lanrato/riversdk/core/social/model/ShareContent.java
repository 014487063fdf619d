package com.lanrato.riversdk.core.social.model;

/**
 * What a social handler shares: a link with title, description and picture (a URL, or a local
 * file path where the platform shares a picture).
 */
public class ShareContent {
    public int shareType;
    public String title;
    public String description;
    public String imageUrl;
    public String linkUrl;
}
