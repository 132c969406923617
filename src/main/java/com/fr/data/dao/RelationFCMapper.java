package com.fr.data.dao;

public abstract class RelationFCMapper {
}
