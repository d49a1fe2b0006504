package com.allenia.tlpgame_extended_unity_activity;

public final class R {}
