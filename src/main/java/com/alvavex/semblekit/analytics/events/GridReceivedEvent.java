/*
 * Immutable analytics event recording that a grid arrived, carrying the editor, user, grid,
 * account and app ids as strings set once in the constructor. toString prints each in single
 * quotes, and a null field prints as 'null'.
 */
package com.alvavex.semblekit.analytics.events;

public class GridReceivedEvent extends AnalyticsEvent {
    public final String editor,userId,gridId,accountId,appId;

    public GridReceivedEvent(String editor, String userId, String gridId, String accountId, String appId) {
        this.editor = editor;
        this.userId = userId;
        this.gridId = gridId;
        this.accountId = accountId;
        this.appId = appId;
    }

    @Override
    public String toString() {
        return "GridReceivedEvent{" +
                "editor='" + editor + '\'' +
                ", userId='" + userId + '\'' +
                ", gridId='" + gridId + '\'' +
                ", accountId='" + accountId + '\'' +
                ", appId='" + appId + '\'' +
                '}';
    }
}
