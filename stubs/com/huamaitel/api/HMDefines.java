package com.huamaitel.api;

/**
 * Stand-in for the Huamai camera SDK's parameter and result types (com.huamaitel.api, a native video
 * library that cannot be had here): plain holders with the fields the app sets or reads.
 */
public class HMDefines {

    public static class LoginServerInfo {
        public String ip;
        public short port;
        public String user;
        public String password;
        public String model;
        public String version;
    }

    public static class UserInfo {
    }

    public static class DeviceInfo {
    }

    public static class ChannelCapacity {
        public int audioCodeType;
        public int audioSample;
        public int audioChannel;
    }

    public static class OpenVideoParam {
        public int channel;
        public int codeStream;
        public int videoType;
    }

    public static class OpenVideoRes {
    }

    public static class OpenAudioParam {
        public int channel;
    }

    public static class OpenAudioRes {
    }

    public static class OpenTalkParam {
        public int channel;
        public int audioEncode;
        public int sample;
        public int audioChannel;
    }

    public static class LocalPlaybackRes {
    }

    public static class LanSearchParam {
        public int lanSearchMode;
        public String ipAddress;
        public String gateway;
        public String mask;
    }

    public static class LanSearchInfo {
        public String ip;
        public int port;
        public String name;
    }
}
