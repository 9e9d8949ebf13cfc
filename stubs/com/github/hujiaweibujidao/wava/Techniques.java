// Stand-in for the wava animation library (not served here): the animations callers ask for.
package com.github.hujiaweibujidao.wava;

public enum Techniques {
    BounceInLeft
}
