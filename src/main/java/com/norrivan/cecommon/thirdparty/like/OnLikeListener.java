package com.norrivan.cecommon.thirdparty.like;

/**
 * Interface definition for a callback to be invoked when a like button is liked or unLiked.
 */
public interface OnLikeListener {
    /**
     * The button is passed in so one listener can serve several.
     */
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
