package com.renvozo.mtlab.arkernelinterface.core;

/**
 * Stand-in for the AR kernel's animal data (native AR engine); the camera path only creates it.
 */
public class ARKernelAnimalInterfaceJNI {
}
