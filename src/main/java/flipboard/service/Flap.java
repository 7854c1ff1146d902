package flipboard.service;
public abstract class Flap {
}
