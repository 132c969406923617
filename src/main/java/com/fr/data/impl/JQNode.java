package com.fr.data.impl;

public class JQNode {
}
