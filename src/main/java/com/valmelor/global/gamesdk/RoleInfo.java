/*
 * Immutable report of a game character's state and the event that triggered it, built through
 * Build and passed to GameSdk.reportRoleInfo. The Behavior is required by the builder constructor
 * and cannot be changed afterwards; every other field is optional. Unset strings stay null and
 * unset numbers stay 0. The @IntRange annotations on level and currency are hints for lint only
 * and nothing here checks them, so a role built without setLevel reports level 0 even though the
 * declared minimum is 1. Behavior maps each trigger to a fixed integer code from 1 to 4.
 */
package com.valmelor.global.gamesdk;

import androidx.annotation.IntRange;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;

@Keep
public final class RoleInfo {

    /**
     * 角色行为
     */
    private final Behavior behavior;
    /**
     * 角色id
     */
    private final String id;
    /**
     * 用户account
     */
    private final String userId;
    /**
     * 角色名
     */
    private final String name;
    /**
     * 角色等级
     */
    private final int level;
    /**
     * 服务器id
     */
    private final String serverId;
    /**
     * 服务器名
     */
    private final String serverName;
    /**
     * 虚拟货币数量
     */
    private final int virtualCurrencyAmount;

    /**
     * Copies the builder's fields one by one, so later builder calls do not change an already
     * built RoleInfo.
     */
    private RoleInfo(Build build) {
        this.behavior = build.behavior;
        this.id = build.id;
        this.userId = build.userId;
        this.name = build.name;
        this.level = build.level;
        this.serverId = build.serverId;
        this.serverName = build.serverName;
        this.virtualCurrencyAmount = build.virtualCurrencyAmount;
    }

    public Behavior getBehavior() {
        return behavior;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public int getVirtualCurrencyAmount() {
        return virtualCurrencyAmount;
    }

    @Keep
    public static final class Build {

        /**
         * 角色行为
         */
        private final Behavior behavior;
        /**
         * 角色id
         */
        private String id;
        /**
         * 用户account
         */
        private String userId;
        /**
         * 角色名
         */
        private String name;
        /**
         * 角色等级
         */
        private int level;
        /**
         * 服务器id
         */
        private String serverId;
        /**
         * 服务器名
         */
        private String serverName;
        /**
         * 虚拟货币数量
         */
        private int virtualCurrencyAmount;

        /**
         * Behavior is taken only here and is final, so a builder reports one kind of event; a null
         * behavior is stored without complaint.
         */
        public Build(@NonNull Behavior behavior) {
            this.behavior = behavior;
        }

        /**
         * 设置角色id
         */
        public Build setId(@NonNull String id) {
            this.id = id;
            return this;
        }

        /**
         * 设置游戏角色所属用户id
         */
        public Build setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * 设置角色名
         */
        public Build setName(@NonNull String name) {
            this.name = name;
            return this;
        }

        /**
         * 设置角色等级
         */
        public Build setLevel(@IntRange(from = 1, to = Integer.MAX_VALUE) int level) {
            // Values outside the annotated range, such as 0 or negatives, are stored unchanged
            // because @IntRange is not checked at runtime.
            this.level = level;
            return this;
        }

        /**
         * 设置服务器id
         */
        public Build setServerId(@NonNull String serverId) {
            this.serverId = serverId;
            return this;
        }

        /**
         * 设置服务器名
         */
        public Build setServerName(@NonNull String serverName) {
            this.serverName = serverName;
            return this;
        }

        /**
         * 设置虚拟货币数量
         */
        public Build setVirtualCurrencyAmount(@IntRange(from = 0, to = Integer.MAX_VALUE) int amount) {
            // Same as level: a negative amount is accepted and stored, and the annotation only
            // warns at compile time.
            this.virtualCurrencyAmount = amount;
            return this;
        }

        /**
         * A builder can be reused, for example by calling setLevel(5), then build, then
         * setLevel(6), then build, which yields two roles differing only in level.
         */
        public RoleInfo build() {
            return new RoleInfo(this);
        }
    }

    /**
     * 角色行为
     */
    @Keep
    public enum Behavior {
        /**
         * 进入游戏
         */
        ENTER_GAME(1),
        /**
         * 升级
         */
        LEVEL_UP(2),
        /**
         * 进入副本
         */
        ENTER_INSTANCE_DUNGEON(3),
        /**
         * 创建角色
         */
        CREATE_ROLE(4);
        /**
         * Integer code for each behavior, kept apart from ordinal() so reordering the constants
         * would not change the codes: ENTER_GAME is 1 while its ordinal is 0.
         */
        private final int value;

        Behavior(int aValue) {
            value = aValue;
        }

        public int getValue() {
            return value;
        }
    }

    @NotNull
    @Override
    public String toString() {
        // Prints the enum constant name for behavior, not its integer code, alongside every other
        // field.
        return "RoleInfo{" +
                "behavior=" + behavior +
                ", id='" + id + '\'' +
                ", userId='" + userId + '\'' +
                ", name='" + name + '\'' +
                ", level=" + level +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", virtualCurrencyAmount=" + virtualCurrencyAmount +
                '}';
    }
}
