/*
 * Reply type that adds nothing to BaseEntity; its string constructor builds an error result from a
 * failure message.
 */
package com.rentafen.anjukelib.apinew.common.entity;

import com.rentafen.anjukelib.apinew.commutil.entity.BaseEntity;

public class PushMsgResult extends BaseEntity {

    public PushMsgResult() {
    }

    public PushMsgResult(String errorMessage) {
        super(errorMessage);
    }
}
