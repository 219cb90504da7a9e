package com.ibm.ftt.common.language.pl1.outline;

/**
 * The type of the PL/I outline's element builders.
 */
public interface IPL1ElementType {
}
