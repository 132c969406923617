package com.fr.cache;

public class RegisteredEventListeners {
}
