-- Data source rodexdon (login automed): the person table the overlay database programs partition
-- by id (1..50) and year of birth (1970..1999).
create table if not exists person (id int primary key, name varchar(40), yob int);
insert into person values (1, 'Ann', 1970), (4, 'Bob', 1974), (9, 'Cid', 1979), (12, 'Dee', 1985),
    (17, 'Eve', 1972), (23, 'Fay', 1990), (28, 'Gus', 1977), (31, 'Hal', 1988), (36, 'Ivy', 1995),
    (40, 'Jon', 1981), (44, 'Kim', 1999), (50, 'Lou', 1976) on conflict do nothing;
