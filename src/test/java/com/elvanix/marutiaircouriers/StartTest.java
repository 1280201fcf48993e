package com.elvanix.marutiaircouriers;

/** The start, run with the tests: HomeActivity comes up against the stand-in and is screenshotted. */
public class StartTest extends StartApp {
}
