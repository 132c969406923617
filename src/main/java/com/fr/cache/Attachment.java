package com.fr.cache;

public class Attachment {
}
