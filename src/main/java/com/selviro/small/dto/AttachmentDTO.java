/*
 * Carries one attachment record on top of the fields MessageDTO supplies. It holds the owner's
 * user id, the related object's id, the image path, the kind of object it is attached to and its
 * review status. It has plain getters and setters with no checks.
 */
package com.selviro.small.dto;

import com.selviro.small.enums.StatuType;

/**
 *
 * 附件
 */
public class AttachmentDTO extends MessageDTO {
    /**
     * A fixed serialVersionUID keeps serialized copies readable across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 6578090762375465366L;
    /**
     * 用户ID
     */
    private Long usrid;
    /**
     * 活动ID
     */
    private Long relId;
    /**
     * 图片路径
     */
    private String attachPath;
    /**
     * 附件标识类型
     */
    private AttachType attachType;
    /**
     * 状态
     */
    private StatuType status;
    public Long getRelId() {
        return relId;
    }

    public void setRelId(Long relId) {
        this.relId = relId;
    }

    public Long getUsrid() {
        return usrid;
    }

    public void setUsrid(Long usrid) {
        this.usrid = usrid;
    }

    public String getAttachPath() {
        return attachPath;
    }

    public void setAttachPath(String attachPath) {
        this.attachPath = attachPath;
    }

    public AttachType getAttachType() {
        return attachType;
    }

    public void setAttachType(AttachType attachType) {
        this.attachType = attachType;
    }

    public StatuType getStatus() {
        return status;
    }

    public void setStatus(StatuType status) {
        this.status = status;
    }
}
