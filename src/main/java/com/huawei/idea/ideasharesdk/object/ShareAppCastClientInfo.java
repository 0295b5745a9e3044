/*
 * Describes one cast client: an id, a name, a type, an authorization value and a service status.
 * Equality and hashing use all five fields together, so two instances are equal only when every
 * field matches. Every field also has a setter, which lets an instance change its hash after it
 * has been stored in a hash-based collection.
 */
package com.huawei.idea.ideasharesdk.object;

import java.util.Objects;

/**
 * Share App Cast Client Information
 */
public class ShareAppCastClientInfo {
    private long clientId;

    private String clientName;

    private int castAuthValue;

    private int clientType;

    private int serviceStatus;

    /**
     * Constructor Methods
     *
     * @param clientId  long
     * @param clientName    String
     * @param clientType    int
     * @param castAuthValue     int
     * @param serviceStatus     int
     */
    public ShareAppCastClientInfo(long clientId, String clientName, int clientType, int castAuthValue,
        int serviceStatus) {
        this.clientId = clientId;
        this.clientName = clientName;
        this.clientType = clientType;
        this.castAuthValue = castAuthValue;
        this.serviceStatus = serviceStatus;
    }

    @Override
    public boolean equals(Object compareObject) {
        if (this == compareObject) {
            return true;
        }
        // The instanceof check also returns false for null, so equals(null) is false without a
        // separate check.
        if (!(compareObject instanceof ShareAppCastClientInfo)) {
            return false;
        }
        ShareAppCastClientInfo objectInfo = (ShareAppCastClientInfo) compareObject;
        // The name is compared with Objects.equals, so two null names count as equal and a null
        // name never throws.
        return (clientId == objectInfo.clientId) && (clientType == objectInfo.clientType)
            && (castAuthValue == objectInfo.castAuthValue) && (serviceStatus == objectInfo.serviceStatus) && Objects
            .equals(clientName, objectInfo.clientName);
    }

    public int getCastAuthValue() {
        return castAuthValue;
    }

    public long getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public int getClientType() {
        return clientType;
    }

    public int getServiceStatus() {
        return serviceStatus;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal instances always produce
        // equal hashes.
        return Objects.hash(clientId, clientName, clientType, castAuthValue, serviceStatus);
    }

    /**
     * Changing any field through these setters changes equals and hashCode; update an instance
     * only while it is not held as a key in a HashMap or HashSet, or later lookups will miss it.
     */
    public void setCastAuthValue(int castAuthValue) {
        this.castAuthValue = castAuthValue;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public void setServiceStatus(int serviceStatus) {
        this.serviceStatus = serviceStatus;
    }
}
