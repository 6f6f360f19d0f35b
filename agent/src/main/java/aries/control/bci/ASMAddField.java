package aries.control.bci;

import aries.base.bci.ASMField;

public class ASMAddField extends ASMField {
}
