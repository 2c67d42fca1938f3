package com.brisatia.domain;

public final class DeviceData {

    public DeviceData() {
    }

    @Override
    public String toString() {
        return "DeviceData{" +
        "}";
    }
}
