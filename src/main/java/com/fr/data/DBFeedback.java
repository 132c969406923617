package com.fr.data;

public interface DBFeedback {
}
