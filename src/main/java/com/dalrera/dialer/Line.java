package com.dalrera.dialer;

/** One of MyApplication's eight call lines; its state is kept by Session. */
public class Line extends Session {
}
