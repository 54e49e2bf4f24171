package fix

import java.nio.file.{Files, Path, Paths}
import java.util.Collections.singletonList

import scala.jdk.CollectionConverters._

import org.junit.Assert.assertEquals
import org.junit.Test
import scalafix.interfaces.Scalafix

// Each rule run by its name through Scalafix, on an input whose cases are one per line.
class RulesTest {

  /**
   * Only one path is given, so head takes that file's evaluation. The final get fails the test if
   * no preview comes back.
   */
  private def run(rule: String, file: Path, classpath: List[Path] = Nil): String =
    Scalafix
      .classloadInstance(getClass.getClassLoader)
      .newArguments()
      .withRules(singletonList(rule))
      .withPaths(singletonList(file))
      .withSourceroot(Paths.get("").toAbsolutePath)
      .withClasspath(classpath.asJava)
      .evaluate()
      .getFileEvaluations
      .head
      .previewPatches()
      .get

  private def rewrite(rule: String, cases: (String, String)*): Unit = {
    // For example, Seq("a", "b") becomes "object Input {\na\nb\n}\n", with one case per line.
    def source(lines: Seq[String]) = lines.mkString("object Input {\n", "\n", "\n}\n")
    val file = Files.createTempFile(rule, ".scala")
    Files.write(file, source(cases.map(_._1)).getBytes)
    // The classpath stays empty here.
    assertEquals(source(cases.map(_._2)), run(rule, file))
  }

  /**
   * A pair with the same text on both sides asserts that the rule leaves that line unchanged.
   */
  private def stays(line: String) = line -> line

  @Test def removeIf(): Unit = rewrite(
    "RemoveIf",
    "val a = if (c) true else false" -> "val a = c",
    "val b = if (x == y) false else true" -> "val b = x != y",
    "val c = if (x != y) false else true" -> "val c = x == y",
    "val d = if (xs.isEmpty) false else true" -> "val d = xs.nonEmpty",
    "val e = if (xs.nonEmpty) false else true" -> "val e = xs.isEmpty",
    "val f = if (p && q) false else true" -> "val f = !(p && q)",
    "val g = if (c) { true } else { false }" -> "val g = c",
    stays("val h = if (c) true")
  )

  @Test def replacePlaceholder(): Unit = rewrite(
    "ReplacePlaceholder",
    "xs.map(a => a.foo)" -> "xs.map(_.foo)",
    "xs.map(a => a.foo(x, 1))" -> "xs.map(_.foo(x, 1))",
    "xs.map(a => a.foo + y)" -> "xs.map(_.foo + y)",
    stays("xs.map(a => a.foo(a))"),
    stays("xs.map(a => a.foo + a)"),
    stays("xs.map((a: Int) => a.foo)")
  )

  @Test def tryToEither(): Unit = rewrite(
    "TryToEither",
    "t match { case Success(v) => Right(v); case Failure(e) => Left(e) }" -> "t.toEither",
    "t match { case Failure(e) => Left(e); case Success(v) => Right(v) }" -> "t.toEither",
    "Try(f(1, 2)) match { case Success(v) => Right(v); case Failure(e) => Left(e) }" -> "(Try(f(1, 2))).toEither",
    stays("t match { case Success(v) => Right(w); case Failure(e) => Left(e) }")
  )

  @Test def eitherFold(): Unit = rewrite(
    "EitherFold",
    "e match { case Left(err) => err.length; case Right(n) => n + 1 }" -> "e.fold(err => err.length, n => n + 1)",
    "e match { case Right(n) => n + 1; case Left(err) => err.length }" -> "e.fold(err => err.length, n => n + 1)",
    "e match { case Left(_) => 0; case Right(Some(n)) => n }" -> "e.fold(_ => 0, { case Some(n) => n })",
    "e match {\n  case Left(err) =>\n    log(err)\n    0\n  case Right(n) => n\n}" -> "e.fold({ err => log(err)\n    0 }, n => n)",
    "(e: Either[String, Int]) match { case Left(_) => 0; case Right(n) => n }" -> "(e: Either[String, Int]).fold(_ => 0, n => n)",
    "(x ++ y) match { case Left(_) => 0; case Right(n) => n }" -> "(x ++ y).fold(_ => 0, n => n)",
    stays("def f: Int = e match { case Left(_) => return 0; case Right(n) => n }")
  )

  @Test def optionMatchToRight(): Unit = rewrite(
    "OptionMatchToRight",
    """o match { case Some(x) => Right(x); case None => Left("missing") }""" -> """o.toRight("missing")""",
    """o match { case None => Left("missing"); case Some(x) => Right(x) }""" -> """o.toRight("missing")""",
    "o match { case Some(x) => Right(x); case _ => Left(0) }" -> "o.toRight(0)",
    "(o orElse p) match { case None => Left(0); case Some(x) => Right(x) }" -> "(o orElse p).toRight(0)",
    stays("o match { case Some(x) => Right(y); case None => Left(0) }")
  )

  @Test def sizeToLength(): Unit = {
    // This relative path resolves against the working directory, which is also the sourceroot
    // given in run.
    val input = Paths.get("src/test/scala/fix/SizeToLengthInput.scala")
    // The classpath holds the location this test class was loaded from and the location of the
    // Scala library, found through Option.
    val classes = Paths.get(getClass.getProtectionDomain.getCodeSource.getLocation.toURI)
    val library = Paths.get(classOf[Option[_]].getProtectionDomain.getCodeSource.getLocation.toURI)
    // The replace changes every occurrence of the literal, in both params and locals. In locals,
    // "s.size + a.size + l.size" becomes "s.length + a.length + l.size", so the List call is
    // expected to keep size.
    val expected = new String(Files.readAllBytes(input))
      .replace("s.size + a.size", "s.length + a.length")
    assertEquals(expected, run("SizeToLength", input, List(classes, library)))
  }
}
