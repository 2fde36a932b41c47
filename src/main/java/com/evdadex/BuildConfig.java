package com.evdadex;

public final class BuildConfig { }
