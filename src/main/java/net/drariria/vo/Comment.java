package net.drariria.vo;

import java.io.Serializable;

public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;
}
